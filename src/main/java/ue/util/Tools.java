package ue.util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import ue.Language;
import ue.UE;

/**
 * Conversions between values and their bytes, and other small helpers.
 */
public class Tools
{
	private static ByteBuffer wrap(byte[] b, boolean littleEndian)
	{
		return ByteBuffer.wrap(b).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
	}

	private static ByteBuffer allocate(int size, boolean littleEndian)
	{
		return ByteBuffer.allocate(size).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
	}

	public static int toInt(byte[] b, boolean littleEndian)
	{
		return wrap(b, littleEndian).getInt();
	}

	public static short toShort(byte[] b, boolean littleEndian)
	{
		return wrap(b, littleEndian).getShort();
	}

	public static float toFloat(byte[] b, boolean littleEndian)
	{
		return wrap(b, littleEndian).getFloat();
	}

	public static double toDouble(byte[] b, boolean littleEndian)
	{
		return wrap(b, littleEndian).getDouble();
	}

	public static byte[] toByte(int value, boolean littleEndian)
	{
		return allocate(4, littleEndian).putInt(value).array();
	}

	public static byte[] toByte(short value, boolean littleEndian)
	{
		return allocate(2, littleEndian).putShort(value).array();
	}

	public static byte[] toByte(float value, boolean littleEndian)
	{
		return allocate(4, littleEndian).putFloat(value).array();
	}

	public static byte[] toByte(double value, boolean littleEndian)
	{
		return allocate(8, littleEndian).putDouble(value).array();
	}

	/**
	 * @return size bytes holding at most maxLength characters of s, padded with NUL
	 */
	public static byte[] toByte(String s, int size, int maxLength)
	{
		byte[] b = new byte[size];
		int length = Math.min(Math.min(s.length(), maxLength), size);
		for (int i = 0; i < length; i++)
			b[i] = (byte) s.charAt(i);
		return b;
	}

	/**
	 * @return the characters before the first NUL
	 */
	public static String toASCII(byte[] b)
	{
		return toASCII(b, 0, b.length);
	}

	/**
	 * @return the characters of b[offset] to b[offset + length - 1] before the first NUL
	 */
	public static String toASCII(byte[] b, int offset, int length)
	{
		StringBuilder s = new StringBuilder();
		for (int i = offset; i < offset + length && i < b.length && b[i] != 0; i++)
			s.append((char) (b[i] & 0xFF));
		return s.toString();
	}

	public static String getRandomString(int length)
	{
		Random random = new Random();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++)
			s.append((char) ('A' + random.nextInt(26)));
		return s.toString();
	}

	/**
	 * Runs the worker in a small popup that shows its messages and status, with a Cancel button.
	 * The popup closes, and this call returns, when the worker ends.
	 */
	public static void runUEWorker(final UEWorker<?> worker)
	{
		final JDialog dialog = new JDialog(UE.WINDOW, Language.getString("Tools.0"), true);
		final JLabel message = new JLabel(" ");
		final JLabel status = new JLabel(Language.getString("Tools.1"));
		JButton cancel = new JButton(Language.getString("Tools.4"));
		cancel.addActionListener(e -> worker.cancel(false));

		JPanel labels = new JPanel(new GridLayout(2, 1));
		labels.add(message);
		labels.add(status);
		dialog.setLayout(new BorderLayout(5, 5));
		dialog.add(labels, BorderLayout.CENTER);
		dialog.add(cancel, BorderLayout.SOUTH);
		dialog.setIconImage(UE.ICON);

		worker.addPropertyChangeListener(e -> {
			if ("message".equals(e.getPropertyName()))
				message.setText((String) e.getNewValue());
			else if ("status".equals(e.getPropertyName()))
				status.setText(Language.getString("Tools." + (1 + (Integer) e.getNewValue())));
			else if (worker.getState() == SwingWorker.StateValue.DONE)
				dialog.dispose();
		});
		// The worker may end before the popup shows; it then closes as soon as it opens.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e)
			{
				if (worker.isDone()) dialog.dispose();
			}
		});

		dialog.setSize(300, 120);
		dialog.setLocationRelativeTo(UE.WINDOW);
		worker.execute();
		dialog.setVisible(true);
	}
}
