/*
 * Program entry point that opens a fixed-size window holding one MCRSPanel and exits the process
 * when the window is closed.
 */
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings("serial")
// Just a generic main class.
public class MinecraftRestartStopper extends JFrame
{
	String version = "0.33_10 BETA";
	public static void main(String[] args)
	{
		new MinecraftRestartStopper();
	}
	
	public MinecraftRestartStopper()
	{
		setTitle("Minecraft ReCon V" + version + " (C) sampleauthor");
		setLocation(100, 120);
		setResizable(false);
		setDefaultCloseOperation(EXIT_ON_CLOSE);		
		
		// Set before pack() so the window comes out at 450 by 130.
		setPreferredSize(new Dimension(450, 130));
		
		JPanel panel = new MCRSPanel();
		getContentPane().add(panel);
		pack();
		panel.requestFocusInWindow();
		setVisible( true );
	}
}
