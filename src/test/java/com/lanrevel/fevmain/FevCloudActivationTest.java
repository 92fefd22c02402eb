package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationActivateAccount;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.localcloud.FevGetServerLocationManagementRequest;
import com.lanrevel.localcloud.http.client.FevHTTPClientReply;
import com.lanrevel.localcloud.http.client.FevHTTPClientRequest;
import com.lanrevel.tcpip.FevLocalRequestSocketHandler;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.threads.FevLocalRequestSocketHandlerThread;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.lanrevel.fevmain.FevProgramStart.choice;
import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.find;
import static com.lanrevel.fevmain.FevProgramStart.keys;
import static com.lanrevel.fevmain.FevProgramStart.onScreen;
import static com.lanrevel.fevmain.FevProgramStart.type;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cloud can't be reached from here: an activation filled in as a person would ends in the
 * page's refusal, naming the account typed, and the local office stays open. The HTTP client that
 * reaches the cloud takes a reply to HEAD as its header alone.
 */
class FevCloudActivationTest {

	@Test
	void activationEndsInItsFailureMessageAndTheOfficeStaysOpen() throws Exception {
		FevProgramStart.startLoggedIn();
		FevProgramStart.closeHelpMemo();
		click(find(panel -> panel instanceof FevAdminOperationsSelector), 2);
		// In admin mode the first operation's button is ACTIVATE YOUR CLOUD ACCOUNT.
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() instanceof FevAdminOperationsSelector && ((FevButton) panel).getButtonID() == FevAdminOperationsSelector.BUTTON_ID_BASE), 1);
		FevAdminOperationActivateAccount activation = (FevAdminOperationActivateAccount) find(panel -> panel instanceof FevAdminOperationActivateAccount);

		// The form opens large at the right: drag it to the left edge.
		Point from = onScreen(activation, 0.5f, 0.9f);
		int distance = onScreen(activation, 0, 0).x - FevLocalMain.getLocalMain().getFevCanvas().getLocationOnScreen().x;
		FevProgramStart.rightDrag(from, new Point(from.x - distance, from.y));

		fill("AccountName", "Acme Inc");
		fill("ExecutivePassword", "abc12.x");
		fill("ActivationKey", "ABCD2234EFGH5678");
		fill("BillingEmail", "bill");
		keys(KeyEvent.VK_SHIFT, KeyEvent.VK_2);
		type("acme.test");
		fill("NotificationEmail", "note");
		keys(KeyEvent.VK_SHIFT, KeyEvent.VK_2);
		type("acme.test");
		fill("OrganizationName", "Acme");
		fill("RegisteredAddress", "1 Main St");
		fill("DeliveryAddress", "2 Main St");

		FevPanel activateButton = find(panel -> panel instanceof FevButton && ((FevButton) panel).getButtonID() == FevAdminOperationActivateAccount.ACTIVATION_BUTTON_ID);
		click(activateButton, 1);
		waitFor(() -> activation.getGroupVisibilityFromLayoutableObject(null, "confirmAccountNameGroup"));
		click(activateButton, 1);

		waitFor(() -> activation.getGroupVisibilityFromLayoutableObject(null, "activationFailureGroup"));
		assertEquals("Acme Inc", activation.getProxyFromLayoutableObject(null, "~account name~").toString());
		assertTrue(activation.getProxyFromLayoutableObject(null, "~activation failure reason~").toString().startsWith("Cannot find registration"));

		// Where something does answer on a cloud socket and ends the connection at once, the
		// request hears of it and the office is not closed.
		FevLocalRequestSocketHandler handler = new FevLocalRequestSocketHandler(FevInputStream.getWrappedStream(new ByteArrayInputStream(new byte[0])),
				FevOutputStream.getWrappedStream(new ByteArrayOutputStream()));
		new FevLocalRequestSocketHandlerThread(handler).start();
		handler.writeData(new byte[1]);
		assertEquals((byte) 31, handler.readData().getFirst());
		Thread.sleep(3000);
		assertFalse(FevLocalMain.getLocalMain().getLocalManagementProcess().isCommunicationFailure());
		assertTrue(FevLocalMain.getLocalMain().getFevOffice().isInitialized());
	}

	/**
	 * The location that a failed lookup gives (0.0.0.0, port 443, with its message) is not
	 * connected to: whatever listens there gets nothing, and the message stands.
	 */
	@Test
	void noRequestGoesToTheErrorLocationOfAFailedLookup() {
		FevEditingMessages cannotGetAddress = new FevEditingMessages(FevCentralLocationInfo.getMessageLayoutID(), "cannotGetAddressFromDNS");
		FevCentralLocationInfo errorLocation = new FevCentralLocationInfo(new byte[4], -1, cannotGetAddress);
		new FevGetServerLocationManagementRequest(new FevAccountName(new FevString("acme"))).sendRequestAndGetReply(errorLocation);
		assertSame(cannotGetAddress, errorLocation.getEditingMessages());
	}

	/**
	 * A reply to HEAD names the length of a body that it does not carry, on a connection kept open.
	 */
	@Test
	void aReplyToHeadEndsWithItsHeader() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
					String line;
					while ((line = in.readLine()) != null && !line.isEmpty()) {
					}
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					socket.setSoTimeout(10000);
					in.read();
				} catch (java.io.IOException e) {
				}
			}).start();
			FevHTTPClientRequest request = new FevHTTPClientRequest("http://127.0.0.1:" + server.getLocalPort() + "/");
			request.setRequestMethod("HEAD");
			request.setPath("/");
			FevHTTPClientReply reply = assertTimeoutPreemptively(Duration.ofSeconds(5), request::sendRequest);
			assertTrue(reply.isValid());
			assertEquals(5, reply.getContentLength());
		}
	}

	/**
	 * Clicks a field of the form and types into it.
	 */
	private static void fill(String stateID, String text) throws InterruptedException {
		click(choice(stateID), 1);
		type(text);
	}
}
