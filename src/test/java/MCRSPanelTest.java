/*
 * Exercises the panel end to end over loopback UDP, with a local socket on a free port playing the
 * server. Each test fills the panel's fields and clicks its button through press. receive reads
 * the one datagram the panel sends and may answer it. awaitResponse polls the response label until
 * it matches or time runs out. JUnit builds a new window and socket for each test and closes them
 * afterwards.
 */
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the panel as the window builds it; the test's own socket plays the server.
public class MCRSPanelTest
{
	MinecraftRestartStopper frame = new MinecraftRestartStopper();
	/**
	 * The cast only holds while the panel is the content pane's first component.
	 */
	MCRSPanel panel = (MCRSPanel) frame.getContentPane().getComponent(0);
	DatagramSocket server;
	String host;

	@Before
	public void openServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which host then names, so tests never clash
		// over a fixed port.
		server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		host = "localhost:" + server.getLocalPort();
	}

	@After
	public void close()
	{
		frame.dispose();
		server.close();
	}

	void press(String user, String hostName, int action)
	{
		panel.username.setText(user);
		panel.password.setText("Secret");
		panel.hostname.setText(hostName);
		panel.commands.setSelectedIndex(action);
		panel.go.doClick();
	}

	// Returns what the socket received within the wait, or null; answers it with the reply, if any.
	String receive(DatagramSocket socket, int wait, String reply) throws Exception
	{
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		socket.setSoTimeout(wait);
		try
		{
			socket.receive(packet);
		}
		catch(SocketTimeoutException e)
		{
			return null;
		}
		if(reply != null)
		{
			socket.send(new DatagramPacket(reply.getBytes(), reply.length(), packet.getSocketAddress()));
		}
		// Only the received length is decoded, and datagrams longer than 1024 bytes are cut off.
		return new String(packet.getData(), 0, packet.getLength());
	}

	void awaitResponse(String expected, long wait) throws Exception
	{
		long end = System.currentTimeMillis() + wait;
		while(!panel.response.getText().equals(expected) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertEquals(expected, panel.response.getText());
	}

	@Test
	public void windowHoldsThePanel()
	{
		assertEquals("Minecraft ReCon V0.33_10 BETA (C) sampleauthor", frame.getTitle());
	}

	@Test
	public void sendsActionAndShowsReply() throws Exception
	{
		press("Admin", host, 3);
		// Action index 3 sends restart, with the name and password lowercased ("Admin", "Secret"
		// become "admin:secret"), and the reply "response:done" is shown as "Server response:
		// Success!".
		assertEquals("restart:admin:secret", receive(server, 3000, "response:done"));
		awaitResponse("Server response: Success!", 3000);
		press("Admin", host, 2);
		assertEquals("version:admin:secret", receive(server, 3000, "Version 9"));
		awaitResponse("Version 9", 3000);
		// With no port in the host field, the panel sends to 25561, so this bind fails if that
		// port is taken.
		DatagramSocket standard = new DatagramSocket(25561, InetAddress.getByName("127.0.0.1"));
		try
		{
			press("Admin", "localhost", 0);
			assertEquals("enable:admin:secret", receive(standard, 3000, null));
		}
		finally
		{
			standard.close();
		}
	}

	@Test
	public void badPortIsShown() throws Exception
	{
		press("Admin", "localhost:abc", 0);
		awaitResponse("INVALID PORT: abc", 3000);
		press("Admin", "localhost:", 0);
		awaitResponse("INVALID PORT: ", 3000);
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception
	{
		press("", host, 0);
		assertEquals(null, receive(server, 500, null));
		assertEquals("Idle...", panel.response.getText());
	}

	@Test
	public void noReplyTimesOut() throws Exception
	{
		press("Admin", host, 6);
		assertEquals("hold:admin:secret", receive(server, 3000, null));
		// The long wait leaves room for the panel's own timeout to expire first.
		awaitResponse("Timed out...", 12000);
	}
}
