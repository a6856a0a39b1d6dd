/*
 * Stand-in for the SMS billing network, on the emulator's class path ahead of microemu-jsr-120's
 * own sms: connection (whose newMessage returns null). It builds real text messages and answers
 * every send unpaid, with an IOException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
	/**
	 * The network that sms: connections go through.
	 */
	public static Connection network = new Connection();

	String address;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		network.address = name;
		return network;
	}

	public Message newMessage(String type)
	{
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address)
	{
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		Text message = new Text();
		message.address = address;
		return message;
	}

	public int numberOfSegments(Message message)
	{
		return 1;
	}

	public Message receive() throws IOException
	{
		throw new IOException("receiving is not supported");
	}

	public void send(Message message) throws IOException
	{
		if (message == null) {
			throw new NullPointerException();
		}
		((Text) message).timestamp = new Date();
		charge((TextMessage) message);
	}

	// The billing answer: unpaid
	protected void charge(TextMessage message) throws IOException
	{
		throw new IOException("unpaid: " + message.getAddress());
	}

	public void setMessageListener(MessageListener listener)
	{
	}

	public void close()
	{
	}

	static class Text implements TextMessage
	{
		String address;
		String payload;
		Date timestamp;

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public Date getTimestamp()
		{
			return timestamp;
		}

		public String getPayloadText()
		{
			return payload;
		}

		public void setPayloadText(String text)
		{
			payload = text;
		}
	}
}
