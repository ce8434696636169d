import java.net.DatagramPacket;
import java.net.DatagramSocket;

// A plain stand-in for the server side that the panel talks to, not the real restart-control plugin:
// it checks the login, prints what the server would do and answers each datagram where it came from.
// Start it with: java stubs/RestartServer.java <port> <username> <password>
public class RestartServer
{
	public static void main(String[] args) throws Exception
	{
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]));
		System.out.println("Listening on UDP port " + args[0]);
		byte buffer[] = new byte[64 * 1024];
		while(true)
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			String parts[] = new String(packet.getData(), 0, packet.getLength()).trim().split(":", 3);
			String reply = "response:done";
			if(parts.length < 3 || !parts[1].equalsIgnoreCase(args[1]) || !parts[2].equalsIgnoreCase(args[2]))
			{
				reply = "Error: wrong username or password";
			}
			else
			{
				switch(parts[0])
				{
					case "version": reply = "RestartServer stand-in 1.0"; break;
					case "enable": System.out.println("Restarts enabled"); break;
					case "disable": System.out.println("Restarts disabled"); break;
					case "restart": System.out.println("Restarting the server"); break;
					case "forcerestart": System.out.println("Forcing a restart now"); break;
					case "forcerestop": System.out.println("Stopping the server now"); break;
					case "hold": System.out.println("Server held"); break;
					case "unhold": System.out.println("Server unheld"); break;
					default: reply = "Error: unknown command " + parts[0];
				}
			}
			byte data[] = reply.getBytes();
			socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
		}
	}
}
