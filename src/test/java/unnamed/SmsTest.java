/*
 * Drives the SMS purchase flow of a running game. offered drains skill points to reach the
 * purchase offer, and send confirms and polls frames until the send settles. Connection.network is
 * static and shared, so paid swaps in a recording network and unpaidAgain restores the failing
 * default after each test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.cldc.sms.Connection;

@RunWith(EmulatorRunner.class)
public class SmsTest
{
	/**
	 * Captured once, so that unpaidAgain can undo paid; otherwise a later test would inherit a
	 * network that accepts every message.
	 */
	static Connection unpaid = Connection.network;
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list.
	 */
	Vector sent = new Vector();

	@Before
	public void noPurchasesYet()
	{
		try {
			// Clears stored payment records so totals start from nothing; the catch ignores the
			// failure when the store does not exist yet.
			RecordStore.deleteRecordStore("PaymentDB");
		} catch (Exception e) {
		}
	}

	@After
	public void unpaidAgain()
	{
		Connection.network = unpaid;
	}

	// The test's own network, which takes every message as paid
	void paid()
	{
		Connection.network = new Connection() {
			protected void charge(TextMessage message)
			{
				sent.addElement(message);
			}
		};
	}

	// A game in play whose points ran out, on the purchase offer's first page
	static Game offered() throws Exception
	{
		Game game = Play.inPlay();
		game.payment.totalSpent = 0;
		Player.skillPoints = 0;
		// Key 49 with no points raises lowFunds, and key -6 a frame later clears it and opens the
		// offer.
		Play.press(game, 49);
		assertTrue(game.lowFunds);
		Play.frames(game, 1);
		Play.press(game, -6);
		assertFalse(game.lowFunds);
		assertEquals(game.payment.stateReady, game.payment.state);
		Play.frames(game, 1);
		return game;
	}

	// Confirms and waits for the send to end
	static void send(Game game) throws Exception
	{
		Play.press(game, -6);
		// Stops once the state leaves stateConfirm and 100, or after 200 rounds, so a stuck send
		// fails the next assertion instead of hanging.
		for (int i = 0; i < 200 && (game.payment.state == game.payment.stateConfirm || game.payment.state == 100); i++) {
			Play.frames(game, 1);
			Thread.sleep(10);
		}
	}

	@Test
	public void anUnpaidPurchaseFailsIsRetriedThenBackedOutOf() throws Exception
	{
		Game game = offered();
		send(game);
		// The default network throws IOException from charge, which ends in stateFailed.
		assertEquals(game.payment.stateFailed, game.payment.state);
		Play.frames(game, 1);
		send(game);
		assertEquals(game.payment.stateFailed, game.payment.state);
		// Backing out with key -7 leaves points at zero and the game playable.
		Play.press(game, -7);
		assertEquals(game.payment.stateIdle, game.payment.state);
		assertEquals(0, Player.skillPoints);
		assertTrue(game.canAct());
	}

	@Test
	public void aPaidTwoMessageItemSucceedsAndThePointsComeBack() throws Exception
	{
		paid();
		Game game = offered();
		send(game);
		assertEquals(1, sent.size());
		assertEquals("sms://10660001", ((TextMessage) sent.elementAt(0)).getAddress());
		assertEquals("SD01", ((TextMessage) sent.elementAt(0)).getPayloadText());
		// The item needs a second message, so the state returns to stateReady instead of
		// finishing.
		assertEquals(game.payment.stateReady, game.payment.state);
		send(game);
		assertEquals(2, sent.size());
		// The two sends bring totalSpent from 0 to 4.
		assertEquals(4, game.payment.totalSpent);
		Play.frames(game, 1);
		assertEquals(game.payment.stateFinished, game.payment.state);
		assertEquals(Player.maxSkillPoints, Player.skillPoints);
		Play.press(game, -6);
		assertEquals(game.payment.stateIdle, game.payment.state);
	}

	@Test
	public void theSentCountAndTotalSurviveARestart() throws Exception
	{
		paid();
		Game game = offered();
		send(game);
		assertEquals(game.payment.stateReady, game.payment.state);
		int total = game.payment.totalSpent;
		Game again = Play.inPlay();
		assertEquals(total, again.payment.totalSpent);
		again.payment.selectItem(0, 0);
		// A single send after the restart succeeds, for two messages in all, so the item's sent
		// count was kept.
		send(again);
		assertEquals(again.payment.stateSucceeded, again.payment.state);
		assertEquals(2, sent.size());
	}

	@Test
	public void atTheSpendLimitAPurchaseSucceedsWithNoMessage() throws Exception
	{
		paid();
		Game game = offered();
		// A total of 30 makes isLimitReached true, so confirming completes without calling the
		// network.
		game.payment.totalSpent = 30;
		assertTrue(game.payment.isLimitReached());
		send(game);
		assertEquals(0, sent.size());
		Play.frames(game, 1);
		assertEquals(game.payment.stateFinished, game.payment.state);
		assertEquals(Player.maxSkillPoints, Player.skillPoints);
	}

	@Test
	public void anUnknownOperatorFallsBackToN7610() throws Exception
	{
		paid();
		Game game = offered();
		game.payment.init(game.midlet, "001", "X1", "sms/items.dat", "sms/prices.dat", "000", false, 0, SmsPaymentScreen.ALIGN_RIGHT, 240, 320);
		game.payment.selectItem(1, 0);
		// With ALIGN_RIGHT, key -6 backs out and key -7 confirms, the reverse of send's keys.
		Play.press(game, -6);
		assertEquals("back is on the left when aligned right", game.payment.stateIdle, game.payment.state);
		game.payment.selectItem(1, 0);
		Play.press(game, -7);
		for (int i = 0; i < 200 && game.payment.state != game.payment.stateSucceeded; i++) {
			Play.frames(game, 1);
			Thread.sleep(10);
			if (game.payment.state == game.payment.stateFinished) {
				break;
			}
		}
		assertEquals("sms://10660002", ((TextMessage) sent.elementAt(0)).getAddress());
		assertEquals("SD02", ((TextMessage) sent.elementAt(0)).getPayloadText());
	}

	@Test
	public void wrappedTextBreaksAtTheWidthAndAtNewlines()
	{
		SmsPaymentScreen screen = new SmsPaymentScreen();
		javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
		// The width fits three glyphs, so "一二" takes 1 line, the newline forces 2, seven glyphs
		// wrap as 3+3+1, and four glyphs break after 3.
		int w = g.getFont().stringWidth("一二三");
		assertEquals(1, screen.drawWrappedText(g, "一二", w, 0, 0, 20, 0));
		assertEquals(2, screen.drawWrappedText(g, "一\n二", w, 0, 0, 20, 0));
		assertEquals(3, screen.drawWrappedText(g, "一二三四五六七", w, 0, 0, 20, 0));
		assertEquals(3, screen.measureLineBreak("一二三四", g.getFont(), w));
	}
}
