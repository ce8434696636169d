/*
 * Sends one text command over UDP to a remote server and shows the reply in a Swing panel.
 * Pressing the button starts a background thread that reads the form, builds
 * "command:user:password", takes an optional ":port" suffix from the host, and sends one datagram
 * from a fresh socket. A second thread then blocks on receive while a third closes the socket
 * after ten seconds. The fields commandExecuted and latestSocket are shared by these threads so
 * that only the newest command's timer reports a timeout.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class MCRSPanel extends JPanel implements ActionListener
{
	/**
	 * Kept in the same order as the combo box labels, so the selected index picks the word sent to
	 * the server.
	 */
	String[] rawCommands = 
	{ 
		"enable", "disable", "version", "restart", "forcerestart", "forcerestop", "hold", "unhold"
	};
	JComboBox commands = new JComboBox(new String[] {"Enable restarts","Disable restarts","Get version","Restart now","Force Restart","Force Stop","Hold server","Unhold server"});
	JButton go = new JButton("Go!");
	JTextField username;
	JTextField hostname;
	JPasswordField password;
	JTextArea response = new JTextArea("Idle...");
	/**
	 * Used when the host field has no ":port" suffix; every send overwrites it.
	 */
	int port = 25561;
	
	public MCRSPanel()
	{
		JPanel auth = new JPanel();
		JPanel command = new JPanel();
		JPanel responsez = new JPanel();
		
		username = new JTextField("Username", 10);
		password = new JPasswordField("Password", 10);
		hostname = new JTextField("Host/IP", 10);
		response = new JTextArea("Idle...");
		
		go.addActionListener(this);
		
		auth.add(username);
		auth.add(password);
		auth.add(hostname);
		
		command.add(new JLabel("Action:"));
		command.add(commands);
		command.add(go);
		
		responsez.setLayout(new GridLayout(1, 1));
		responsez.add(response);
		
		setLayout(new GridLayout(3, 1));
		
		add(auth);
		add(command);
		add(responsez);
	}
	
	boolean commandExecuted = false;
	DatagramSocket latestSocket;
	@Override
	public void actionPerformed(ActionEvent event)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs off the event thread so that name lookup, sending and the short sleep do
				// not freeze the window.
				int command = commands.getSelectedIndex();
				String uname = username.getText().trim().toLowerCase();
				String pword = new String(password.getPassword()).trim().toLowerCase();
				String hname = hostname.getText().trim().toLowerCase();
				// Nothing is sent when any of the three fields is empty after trimming.
				if(!uname.equals("") && !pword.equals("") && !hname.equals(""))
				{
					// For example, "Get version" with user "admin" and password "pw" gives
					// "version:admin:pw".
					String full = rawCommands[command] + ":" + uname + ":" + pword;
					response.setText("Communicating with server...");
					try
					{
						if(hname.contains(":"))
						{
							// For example, "host:25570" gives port 25570; a non-number lands in
							// the catch and stops before sending.
							port = Integer.parseInt(hname.split(":")[1].trim());
						}
						else
						{
							port = 25561;
						}
					}
					catch(Exception e)
					{
						response.setText("INVALID PORT: " + hname.split(":", -1)[1].trim());
						return;
					}
					// Drops the port part so only the host name or address is resolved.
					hname = hname.split(":")[0].trim();
					try
					{
						final DatagramSocket socket = new DatagramSocket();
						try
						{
							socket.send(new DatagramPacket(full.getBytes(), full.getBytes().length, InetAddress.getByName(hname), port));
						}
						catch(Exception e)
						{
							// Closes the socket before rethrowing so a failed send does not leave
							// it open; the outer catch shows the error.
							socket.close();
							throw e;
						}
						Thread.sleep(20);
						commandExecuted = false;
						// Marks this socket as the newest, so replies and timers from earlier
						// commands no longer count.
						latestSocket = socket;
						response.setText("Waiting for response...");
						new Thread(new Runnable()
						{
							public void run()
							{
								// 64 KiB covers the largest possible UDP payload.
								byte buffer[] = new byte[64 * 1024];
								final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
								try
								{
									// Closes the socket after the timeout so the blocking receive ends.
									new Thread(new Runnable()
									{
										public void run()
										{
											try
											{
												Thread.sleep(10000);
											}
											catch(Exception e)
											{
												// An interrupted wait just ends the timeout early.
											}
											// Only the latest command's timer may report; an earlier one's has been superseded.
											if(!commandExecuted && latestSocket == socket)
											{
												response.setText("Timed out...");
											}
											socket.close();
										}
									}).start();
									socket.receive(packet);
								}
								catch(SocketException e)
								{
									// When the timer closes the socket, the blocked receive ends
									// with this exception; nothing is shown because the timer has
									// already reported.
									if(!e.toString().equals("java.net.SocketException: Socket closed"))
									{
										response.setText(e.toString());
									}
									return;
								}
								catch(Exception e)
								{
									response.setText(e.toString());
									return;
								}
								// The whole buffer is decoded, and trim strips the trailing zero
								// bytes before the reply is compared.
								String reply = new String(packet.getData());
								if(!reply.trim().equals(""))
								{
									if(reply.trim().equalsIgnoreCase("response:done"))
									{
										response.setText("Server response: Success!");
									}
									else
									{
										response.setText(reply.trim());
									}
									// Only the newest command marks itself done, which keeps its
									// own timer from reporting a timeout.
									if(latestSocket == socket)
									{
										commandExecuted = true;
									}
								}
							}
						}).start();
					}
					catch(Exception e)
					{
						response.setText(e.toString());
						return;
					}
				}
			}
		}).start();
	}
}
