/*
 * Runs a paid-by-SMS purchase dialog for a MIDlet game. init loads item definitions and
 * per-operator SMS pricing from resource files, then restores per-item sent counts and the total
 * spent from a record store. After selectItem picks an item, the caller's repeated paint calls
 * drive a state machine; once state reaches stateConfirm, paint starts a thread whose run sends
 * one message through sendSms. sendSms updates counts, saves them and sets the next state. The
 * paint thread and the sender thread share state, currentIndex, messagesSentPerItem and
 * totalSpent.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsPaymentScreen implements Runnable{
	private String targetOpCode;
	private String[] itemNames;
	/**
	 * Total price of each item; dividing it by the item's per-message price gives how many
	 * messages the purchase needs.
	 */
	private byte[] totalPricePerItem;
	/**
	 * Per-item code that findIndex matches against priceCodes to find that item's pricing row.
	 */
	private byte[] itemCodes;
	/**
	 * Messages already sent toward each item's current purchase, reset to 0 when a purchase
	 * completes and persisted as record 1 of the store.
	 */
	private byte[] messagesSentPerItem;
	/**
	 * Parallel to smsMessages, itemPrices and priceCodes; loadPricing fills only the first
	 * priceCount entries of each.
	 */
	private String[] destinationAddresses;
	private String[] smsMessages;
	private byte[] itemPrices;
	private byte[] priceCodes;
	private int priceCount = 0;
	private String serviceContactPhone;
	private boolean showLandlineOption;
	
	/**
	 * paint switches on the literal values 1 to 5 rather than these fields, so changing a value
	 * here does not change paint; 100 is an extra, unnamed sending state.
	 */
	public int stateIdle = 0;
	public int stateReady = 1;
	public int stateConfirm = 2;
	public int stateFailed = 3;
	public int stateSucceeded = 4;
	public int stateFinished = 5;
	public int state = stateIdle;
	
	public static int ALIGN_LEFT = 0;
	public static int ALIGN_RIGHT = 1;
	public int alignment= ALIGN_LEFT;
	
	public int currentIndex = -1;
	public int totalSpent = 0;
	/**
	 * Zero means no limit, because isLimitReached then always returns false.
	 */
	private int spendLimit = 0;
	
	private int width;
	private int height;
	
	public int selectedSlot=-1;
	private int color = 0;
	
	private String channelId = "001";
	private MIDlet midlet;
	
	public void setColor  (int c)
	{
		color = c;
	}
	
	public void paint(Graphics g)
	{
		switch(state)
		{
		case 1: //状态：准备发送短消息
			g.setClip(0,0,width,height);
			// At the limit the purchase is offered free, and sendSms completes it without sending
			// anything.
			if (isLimitReached()) //如果本周期消费金额已达上限
				drawWrappedText(g, "您已经付满" + spendLimit + "元的付费上限，"
						+ "可以免费购买此功能，点击'确定'继续。", width - 20, 10,10,25,color);
			else
				drawWrappedText(g, "共需发送" + getMessageCount(currentIndex)
						+ "条短信，信息费" + getPrice(currentIndex) + "元/条(不含通信费)。"
						+ "\n已成功发送" + messagesSentPerItem[currentIndex]
						+ "条，\n将要发送第" + (messagesSentPerItem[currentIndex]+1)
						+ "条,点击'确定'继续。", width - 20, 10,10,25,color);
			// Alignment only swaps which corner holds the back label and which holds the confirm
			// label.
			if (alignment == ALIGN_LEFT) {
		            g.drawString("返回", width - 25, height - 25, Graphics.TOP | Graphics.HCENTER);
		            g.drawString("确定", 25, height - 25, Graphics.TOP | Graphics.HCENTER);
			} else {
		            g.drawString("返回", 25, height - 25, Graphics.TOP | Graphics.HCENTER);
		            g.drawString("确定", width - 25, height - 25, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 2: //状态：确认用户要发送短消息
			// The send runs off the paint thread. State moves to 100 before it starts so that later
			// repaints show progress instead of starting another sender.
			Thread t = new Thread(this);
			state = 100;
			t.start();
			
			break;
		case 100://发送SMS
			g.setClip(0,0,width,height);
			drawWrappedText(g, "发送中...",width - 20, 10,10,25,color);
			break;
		case 3: //状态：发送短信失败
			g.setClip(0,0,width,height);
			// The failed message is shown as sent count plus one, because sendSms does not
			// increment the count on failure.
			drawWrappedText(g, "发送第" + (messagesSentPerItem[currentIndex] + 1) + "条信息失败,需要重新发送么?",width - 20, 10,10,25,color);
			if (alignment == ALIGN_LEFT) {
		            g.drawString("返回", width - 25, height - 25, Graphics.TOP | Graphics.HCENTER);
		            g.drawString("确定", 25, height - 25, Graphics.TOP | Graphics.HCENTER);
			} else {
		            g.drawString("返回", 25, height - 25, Graphics.TOP | Graphics.HCENTER);
		            g.drawString("确定", width - 25, height - 25, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 4: //状态：发送短消息成功
			g.setClip(0,0,width,height);
			if (isLimitReached()) {
				drawWrappedText(g, "请保存游戏,以保证购买项目生效,请返回游戏!",width - 20, 10,10,25,color);
			} else {
				drawWrappedText(g, "信息发送成功!请保存游戏,以保证购买项目生效", width - 20, 10,10,25,color);
			}
			break;
		case 5: //状态：发送短消息成功
			g.setClip(0,0,width,height);
			if (isLimitReached()) { //本周期总费用达到上限
				drawWrappedText(g, "请保存游戏,以保证购买项目生效,请返回游戏!",width - 20, 10,10,25,color);			
			} else {
				drawWrappedText(g, "信息发送成功!请保存游戏,以保证购买项目生效,请返回游戏!",width - 20, 10,10,25,color);
			}
			if (alignment == ALIGN_LEFT) {
		            g.drawString("确定", 25, height - 25, Graphics.TOP | Graphics.HCENTER);
			} else {
		            g.drawString("确定", width-25, height - 25, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Looks up the pricing row by the selected item's code and sends that row's message text to
	 * that row's address.
	 */
	public void run()
	{
		state=100;
		int i = findIndex(itemCodes[currentIndex]);
		sendSms(smsMessages[i], destinationAddresses[i]);	
	}
	
	/**
	 * Returning to stateConfirm makes the next paint start a fresh sender thread for the same
	 * message.
	 */
	public void retryAfterFailure()
	{
		if(Game.isStopped())return;
		if (state == stateFailed) {
			state = stateConfirm;
			
		}
	}
	
	public void resetFromFailure()
	{
		if(Game.isStopped())return;
		if (state == stateFailed) {
			state = stateIdle;
		}
	}
	
	//初始化Sms支付对话框
	public void init(MIDlet midlet,
			String channelId,
			String opcode,
			String itemsResPath,
			String pricesResPath,
			String serviceContactPhone,
			boolean showLandlineOption, //在物品说明后显示客服电话
			int spendLimit, //消费上限金额,0表示不限
			int alignment,
			int width,
			int height) {
		this.width = width;
		this.height = height;
		// targetOpCode must be set before loadPricing, which filters pricing records by it.
		targetOpCode = opcode;
		priceCount = 0;
		this.spendLimit = spendLimit;
		this.alignment = alignment;
		this.midlet = midlet;
		this.channelId = channelId;
		setServicePhone(serviceContactPhone);
		setShowServicePhone(showLandlineOption);
		// loadItems must run before loadPaymentDb, which sizes and fills its arrays from itemCodes
		// and messagesSentPerItem.
		loadItems(itemsResPath);
		loadPricing(pricesResPath);
		loadPaymentDb();
	}
	
	/**
	 * With spendLimit 30, totalSpent 30 or more gives true; with spendLimit 0 the result is always
	 * false.
	 */
	public boolean isLimitReached() {
		boolean r = false;
		if ((totalSpent >= spendLimit) && (spendLimit != 0)) {
			r = true;
		}
		
		return r;
	}

	/**
	 * Resource format: one count byte, then for each item a length-prefixed UTF-8 name, a
	 * total-price byte and an item-code byte. Every byte is signed, so a count above 127 becomes
	 * negative and the array creation throws into the logging catch.
	 */
	public void loadItems(String resourceFile) //加载物品配置文件
	{
		if(Game.isStopped())return;
		try {
			InputStream is = null;
			String file = "/" + resourceFile;
			Object object = new Object();
			is = Game.openResource(object.getClass(), file);
			byte b1 = (byte) is.read();
			itemNames = new String[b1];
			this.totalPricePerItem = new byte[b1];
			itemCodes = new byte[b1];
			this.messagesSentPerItem = new byte[b1];
			for (int i = 0; i < b1; i++) {
				itemNames[i] = readUtf8String(is);
				totalPricePerItem[i] = (byte) is.read();
				itemCodes[i] = (byte) is.read();
				messagesSentPerItem[i] = 0;
			}
			is.close();
			is = null;
			System.gc();
		} catch (Exception e1) {
			System.out.println("LoadSMC Err: " + e1.toString());
		}
	}

	/**
	 * Resource format: a two-byte little-endian record count, one byte giving the array capacity,
	 * then records of opcode string, code byte, address string, message string and price byte.
	 * Only records whose opcode matches targetOpCode, ignoring case, are kept.
	 */
	public void loadPricing(String resourceFile) //加载短信资费配置文件
	{
		boolean found = false;
		byte[] buffer = new byte[2];
		try {
			InputStream is = null;
			String file = ("/" + resourceFile);
			Object object = new Object();
			is = Game.openResource(object.getClass(), file);
			buffer[0] = (byte) is.read();
			buffer[1] = (byte) is.read();
			// Little-endian: bytes 0x05 then 0x01 give 0x0105, which is 261 records.
			short s1 = (short) ((buffer[1] << 8) | (buffer[0] & 255));
			byte b1 = (byte) is.read();
			destinationAddresses = new String[b1];
			smsMessages = new String[b1];
			itemPrices = new byte[b1];
			priceCodes = new byte[b1];
			for (int i = 0; i < s1; i++) {
				String opCode = readUtf8String(is);
				// 比较操作码(OpCode)是否相同
				if (opCode.toLowerCase().equals(targetOpCode.toLowerCase())) {
					found = true;
					// 在资源中的位置索引(Index)
					priceCodes[priceCount] = (byte) is.read();
					// 发送的目的地址(destAddr)
					destinationAddresses[priceCount] = readUtf8String(is);
					// 发送短信息内容(smsMsg)
					smsMessages[priceCount] = readUtf8String(is);
					// 短信息的单价(单价)
					itemPrices[priceCount] = (byte) is.read();
					priceCount++;
					// Stops once the arrays are full, even if more matching records follow.
					if (priceCount >= priceCodes.length)
						break;
				} else {
					// 在资源中的位置索引(Index)
					is.read();
					// 发送的目的地址(destAddr)
					readUtf8String(is);
					// 发送短信息内容(smsMsg)
					readUtf8String(is);
					// 短信息的单价(单价)
					is.read();
				}
			}
			is.close();
			is = null;

			// 如果没取到正确的价格则取N7610操作码的价格
			if (found == false) {
				// 再加载一遍N7610的操作码
				targetOpCode = "N7610";
				is = Game.openResource(object.getClass(), file);
				buffer[0] = (byte) is.read();
				buffer[1] = (byte) is.read();
				short s2 = (short) ((buffer[1] << 8) | (buffer[0] & 255));
				// Read only to skip the capacity byte; the arrays from the first pass are reused.
				byte b2 = (byte) is.read();

				for (int i = 0; i < s2; i++) {
					String opCode = readUtf8String(is);
					// 比较操作码(OpCode)是否相同
					if (opCode.toLowerCase().equals(targetOpCode.toLowerCase())) {
						// 在资源中的位置索引(Index)
						priceCodes[priceCount] = (byte) is.read();
						// 发送的目的地址(destAddr)
						destinationAddresses[priceCount] = readUtf8String(is);
						// 发送短信息内容(smsMsg)
						smsMessages[priceCount] = readUtf8String(is);
						// 短信息的单价(单价)
						itemPrices[priceCount] = (byte) is.read();
						priceCount++;
						if (priceCount >= priceCodes.length)
							break;
					} else {
						// 在资源中的位置索引(Index)
						is.read();
						// 发送的目的地址(destAddr)
						readUtf8String(is);
						// 发送短信息内容(smsMsg)
						readUtf8String(is);
						// 短信息的单价(单价)
						is.read();
					}
				}
				is.close();
				is = null;
			}
			// Any exception falls to the empty catch, leaving the arrays only as filled as far as
			// reading got.
			System.gc();
		} catch (Exception e1) {
		}
	}

	public int getItemCount() {
		return totalPricePerItem.length;
	}

	public void setServicePhone(String serviceContactPhone) {
		this.serviceContactPhone = serviceContactPhone;
	}

	public void setShowServicePhone(boolean showLandlineOption) {
		this.showLandlineOption = showLandlineOption;
	}

	/**
	 * Enters stateReady whatever the current state is, including mid-send.
	 */
	public void selectItem(int index, int slot) {
		currentIndex = index;
		state = stateReady;
		selectedSlot = slot;
	}

	/**
	 * Sends at most one message per call. At the spending limit nothing is sent and the item
	 * completes at once. Otherwise a successful send raises the item's count and totalSpent by one
	 * unit price and saves both, so partial progress survives a restart.
	 */
	private void sendSms(String smsMsg, String destAddr) {
		if(Game.isStopped())return;
		MessageConnection messageConnection = null;
		
		
		try {
			if (isLimitReached()) { //消费额度已经满
				messagesSentPerItem[currentIndex] = 0;
				state = stateSucceeded;
			} else {
				String smsService = "sms://" + destAddr;
				// 信息(textMessage)
				messageConnection = (MessageConnection) Connector.open(smsService);
				TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");
				textMessage.setAddress(smsService);
				textMessage.setPayloadText(smsMsg);
				// 发送(send)
				messageConnection.send(textMessage);
				messagesSentPerItem[currentIndex] ++;
				totalSpent += getPrice(currentIndex);
				// Example: total 6 at price 2 needs 3 messages; after the third send the count is
				// 3, so it resets to 0 and state becomes stateSucceeded.
				if (messagesSentPerItem[currentIndex] >= getMessageCount(currentIndex)) {
					messagesSentPerItem[currentIndex] = 0;
					state = stateSucceeded;
				} else {
					state = stateReady;
				}
				
				savePaymentDb(); //保存消费金额信息
			}
		} catch (SecurityException securityException) { //SecurityException
			state = stateFailed; //通信失败
		} catch (IOException ioException) { //IOException
			ioException.printStackTrace();
			state = stateFailed; //通信失败
		} finally {
			// The connection is closed on every path, and close errors are ignored.
			try {
				if (messageConnection != null)
					messageConnection.close();
			} catch (IOException ioException3) {
			}
		}

	}

	public String getItemDescription(int index) {
		String desc = itemNames[index] + ",信息费" + getPrice(index)
				+ "元/条(共发送" + getMessageCount(index) + "条短信,合计"
				+ getTotalPrice(index) + "元),不含通信费。";

		if (showLandlineOption) {
			desc += ("\n客服电话:" + serviceContactPhone);
		}
		return desc;
	}

	public String getItemLabel(int index) {
		String label = itemNames[index];
		if (showLandlineOption) {
			label += ("\n客服电话:" + serviceContactPhone);
		}
		return label;
	}
	
	public int getMessageCount(int index) {
		// Integer division: total 5 at price 2 gives 2 messages; a price of 0 throws
		// ArithmeticException.
		return getTotalPrice(index) / getPrice(index);
	}

	public int getTotalPrice(int index) {
		return totalPricePerItem[index];
	}

	public int getPrice(int index) {
		// If no pricing row carries the item's code, findIndex returns -1 and this access throws.
		int i = findIndex(itemCodes[index]);
		return itemPrices[i];
	}

	/**
	 * Returns the first matching row, or -1 when none matches.
	 */
	private int findIndex(int code) {
		int result = -1;
		for (int i = 0; i < priceCodes.length; i++) {
			if (priceCodes[i] == code) {
				result = i;
				break;
			}
		}
		return result;
	}

	// 获得UTF8串
	private String readUtf8String(InputStream is) {
		String str = null;
		try {
			byte[] len = new byte[2];
			is.read(len);
			// Bytes 0x0A then 0x00 give a length of 10.
			short sum = (short) (((len[1] & 0xff) << 8) | (len[0] & 0xff));
			byte[] b = new byte[sum];
			is.read(b, 0, sum);
			str = new String(b, "UTF-8");
		} // try
		catch (Exception e1) {
			System.out.println("GetUTF8String Err: " + e1.toString());
		}
		return str;
	}

	// 为支付数据库初始化及读取
	private final void loadPaymentDb() {
		try {
			RecordStore rs1 = RecordStore.openRecordStore("PaymentDB", true);
			String sentCounts = new String();
			int num = rs1.getNumRecords();
			if (num == 0) {
				System.out.println("init db");
				for (int i = 0; i < itemCodes.length; i++) {
					sentCounts = sentCounts + "0";
				}
				// 数据初始化
				byte[] tempByte2 = sentCounts.getBytes();
				byte[] tempByte3 = new byte[1];

				// id 1
				rs1.addRecord(tempByte2, 0, tempByte2.length);
				// id 2
				rs1.addRecord(tempByte3, 0, tempByte3.length);
			}
			rs1.closeRecordStore();
			rs1 = RecordStore.openRecordStore("PaymentDB", false);

			// 取发送总量
			byte[] tempByte = rs1.getRecord(1);
			for (int i = 0; i < itemCodes.length; i++) {
				// Each item's count is one character; subtracting 48, the code of '0', turns '3'
				// into 3.
				messagesSentPerItem[i] = (byte) (tempByte[i] - 48);
			}

			tempByte = rs1.getRecord(2);

			// The total is kept in one signed byte.
			totalSpent = tempByte[0];
			System.out.println("累计消费="+totalSpent);
			
			rs1.closeRecordStore();
			rs1 = null;

		} // try
		catch (Exception e1) {
			System.out.println("GetPaymentDB error: " + e1.toString());
		}
	}

	// 保存到支付数据库
	private final void savePaymentDb() {
		try {
			RecordStore rs1 = RecordStore.openRecordStore("PaymentDB", false);
			String sentCounts = new String();
			if (rs1.getNumRecords() > 0) {
				for (int i = 0; i < itemCodes.length; i++) {
					sentCounts = sentCounts + messagesSentPerItem[i];
				}

				byte[] tempByte2 = sentCounts.getBytes();
				rs1.setRecord(1, tempByte2, 0, tempByte2.length);
				tempByte2 = new byte[1];
				tempByte2[0] = (byte) totalSpent;
				rs1.setRecord(2, tempByte2, 0, tempByte2.length);
			}
			rs1.closeRecordStore();
			rs1 = null;
		} // try
		catch (Exception e1) {
			System.out.println("UpdatePaymentDB error: "
					+ e1.toString());
		}
	}
	

    /**
     * Returns the index just past the first newline, or the index of the first character that
     * makes the line wider than width, or 0 when the whole string fits. With 8-pixel characters
     * and width 20, the third character reaches 24, so 2 is returned. A first character wider than
     * width also gives 0.
     */
    public int measureLineBreak(String s, Font f, int width)
    {
        int   pixelCount = 0;
        int   nChars     = s.length();

        for( int i = 0; i < nChars; i++ )
        {
            char c = s.charAt(i);

            if( c == '\n' )
            {
                return i + 1;
            }

            pixelCount += f.charWidth(c);

            if( pixelCount > width )
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Repeatedly splits off the longest prefix that fits, dropping a trailing newline, and returns
     * the number of lines including the final remainder. The width parameter hides the field,
     * while the visibility check uses the screen height field.
     */
    public int drawWrappedText(Graphics g, String text, int width, int xOff, int y,int lineHeight,int color)
    {
        int   n   = 0;
        int	  yStart = y;
        g.setColor(color);
        for(; ;)
        {
            int k = measureLineBreak(text, g.getFont(), width);

            if( k == 0 )
            {
                break;
            }

            //如果text[k-1] = \n 则去掉空行
            String s;
            if( text.charAt(k-1) == '\n' )
            {
                s = text.substring(0, k - 1);            	
            }
            else
            {
                s = text.substring(0, k);
            }
            
            // Lines below the screen are still counted and still advance y, but are not drawn.
            if (y >=yStart && y < height)
            	g.drawString(s, xOff, y, 0);
            y += lineHeight;
            n++;
            text = text.substring(k, text.length());
        }

        if (y >= yStart && y < height)
        	g.drawString(text, xOff, y, 0);
        y += lineHeight;

        ++n;

        return n;
    }
    
    public boolean checkSmsSupport() {
    	// A stopped game reports false without trying anything.
    	if(Game.isStopped())return false;
    	MessageConnection messageConnection = null;
    	boolean r = true;
    	
    	
    	try {
    		messageConnection.send(null);
    		
    	} catch (Exception securityException) {
    		r = false;
    	}
    	
    	return r;

    }

}
