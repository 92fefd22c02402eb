/*
 * Represents one cloud server location as a copied four-byte IPv4 address, a server number and
 * optional editing messages, with locations found by resolving discovery host names through DNS.
 * getLocationOfKnownServerInProductionSwarm resolves random names for up to ten attempts and falls
 * back to a zero-filled address carrying an error message, while
 * getCentralLocationInfosOfOtherSwarms collects listed hosts and flags them as test swarm.
 * Instances stream between a pair of markers, and equality and hashing go through the resolved
 * inet address. Error text is keyed by message IDs defined in a static message script.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.tcpip.FevInetAddress;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;

public class FevCentralLocationInfo extends FevLayoutAdapter implements FevStreamable {

	/**
	 * getPort returns this constant, so every location uses the same port.
	 */
	public static final int DEFAULT_CLOUD_PORT = 443;
	/**
	 * Bounds the production lookup loop; each of the 10 attempts picks a fresh random host name.
	 */
	private static final int NUMBER_LOCATION_ATTEMPTS = 10;
	private static final int PAUSE_TIME_BETWEEN_LOCATION_ATTEMPTS_IN_MILLISECONDS = 3000;
	
	/**
	 * Exclusive upper bound on the DNS list index; with the loop starting at 4, only index 4 is
	 * ever queried.
	 */
	private static final int MAX_NUMBER_OF_LISTED_SWARM_KNOWN_SERVERS = 5;
	private static Random random = new Random();
	private static int lastFormeverWebSiteChoice = -1;
	
	/**
	 * Holds exactly four bytes after setIPAddressBytes or read, held in its own array so later
	 * changes to the caller's array do not reach it.
	 */
	private byte[] ipAddressBytes;
	private int serverNumber;

	private boolean privateServer = false;
	private boolean testSwarm = false;
	private FevEditingMessages editingMessages;

	// Special private server location representing the ubiquitous (in a private server)
	// server-side formever website or standard local server
	//
	private static FevCentralLocationInfo privateServerLocation = new FevCentralLocationInfo();
	static {
		// The shared instance keeps a null editingMessages and server number 0, so isSuccessful
		// reports true for it.
		privateServerLocation.privateServer = true;
		privateServerLocation.setIPAddressBytes(new byte[4]);
	}
	public static FevCentralLocationInfo getPrivateServerLocation() {return privateServerLocation;}

	// Internal Constructor
	private FevCentralLocationInfo() {
		super();
	}

	// Normal Constructor
	public FevCentralLocationInfo(byte[] ipAddressBytes, int serverNumber, FevEditingMessages editingMessages) {
		super();
		this.setIPAddressBytes(ipAddressBytes);
		this.serverNumber = serverNumber;
		this.editingMessages = editingMessages;
	}

	// setIPAddressBytes
	private void setIPAddressBytes(byte[] ipAdressBytes) {
		// Copies only the first four entries; bytes past the fourth are ignored and a shorter
		// array throws ArrayIndexOutOfBoundsException.
		ipAddressBytes = new byte[4];
		ipAddressBytes[0] = ipAdressBytes[0];
		ipAddressBytes[1] = ipAdressBytes[1];
		ipAddressBytes[2] = ipAdressBytes[2];
		ipAddressBytes[3] = ipAdressBytes[3];
	}
	
	// Services routines
	public String getIpAddressString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Masks the signed byte to 0-255: byte -64 widens to int -64, and -64 & 0xFF gives
			// 192, so {-64, -88, 1, 1} prints as 192.168.1.1.
			int byteValue = (0x000000FF & ((int) ipAddressBytes[i]));
			sb.append(byteValue);
			if (i < 3) {
				sb.append('.');
			}
		}
		return sb.toString();
	}

	public FevInetAddress getInetAddress() {
		FevInetAddress inetAddress = null;
		// An UnknownHostException is logged with the dotted address and null is returned instead
		// of throwing.
		try {
			inetAddress = FevInetAddress.getByAddress(ipAddressBytes);
		} catch (UnknownHostException e) {
			Log.info("Unknown host: " + getIpAddressString());
		}
		return inetAddress;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FevCentralLocationInfo)) return false;
		FevCentralLocationInfo comparee = (FevCentralLocationInfo) o;
		// Only the address takes part, so two infos for the same IP with different server numbers,
		// flags or messages are equal; hashCode uses the same address to stay consistent.
		return this.getInetAddress().equals(comparee.getInetAddress());
	}

	@Override
	public int hashCode() {
		return this.getInetAddress().hashCode();
	}

	public int getPort() {return DEFAULT_CLOUD_PORT;}
	
	public boolean isPrivateServer() {return this.privateServer;}

	public boolean isTestSwarm() {return testSwarm;}
	public void setTestSwarm(boolean testSwarm) {this.testSwarm = testSwarm;}

	public boolean isSuccessful() {
		// The DNS fallback location carries a message, so it reports false here.
		return this.editingMessages == null || !this.editingMessages.hasMessages();
	}
	
	public FevEditingMessages getEditingMessages() {return this.editingMessages;}
	public void setEditingMessages(FevEditingMessages editingMessages) {this.editingMessages = editingMessages;}

	// FevStreamable methods

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		// Field order is marker, four address bytes, server number, messages, end marker; read
		// must consume them in exactly this order.
		out.writeMarker((short) 12010);
		for (int i = 0; i < 4; i++) {
			out.writeByte(ipAddressBytes[i]);
		}
		out.writeInt(this.serverNumber);
		editingMessages.write(out);
		out.writeMarker((short) 12011);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		in.readMarker((short) 12010);
		this.ipAddressBytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			ipAddressBytes[i] = in.readByte();
		}
		this.serverNumber = in.readInt();
		// privateServer and testSwarm are not streamed, so an instance built by read keeps both
		// false.
		this.editingMessages = FevEditingMessages.constructFevEditingMessagesFromInputStream(in);
		in.readMarker((short) 12011);
	}

	public static FevCentralLocationInfo constructFevCentralInfoFromInputStream(FevInputStream in) throws FevStreamException {
		FevCentralLocationInfo centralLocationInfo = new FevCentralLocationInfo(); 
		centralLocationInfo.read(in);
		return centralLocationInfo;
	}

	// Custom routines.
	
	public static ArrayList<FevCentralLocationInfo> getCentralLocationInfosOfOtherSwarms(int serverNumber) {

		// Build up a list of central locations found
		ArrayList<FevCentralLocationInfo> swarmKnownLocations = new ArrayList<FevCentralLocationInfo>();
		
		FevCentralLocationInfo swarmKnownLocation = null;
		boolean finished = false;
		// With the index starting at 4 and the limit at 5, the loop runs once, so the returned
		// list holds zero or one location.
		int dnsListIndex = 4;
		while (!finished && dnsListIndex < MAX_NUMBER_OF_LISTED_SWARM_KNOWN_SERVERS) {
			swarmKnownLocation = getLocationOfDNSListedServer(serverNumber, dnsListIndex);
			if (swarmKnownLocation == null) {
				// Stop at the first listed server that cannot be found.
				finished = true;
			} else {
				// Overrides the false flag set by getLocationOfDNSListedServer, marking every
				// entry in this list as test swarm.
				swarmKnownLocation.setTestSwarm(true);
				swarmKnownLocations.add(swarmKnownLocation);
				swarmKnownLocation.setTestSwarm(true);
			}
			dnsListIndex++;
		}
		
		// Return the list of swarm locations known.
		return swarmKnownLocations;
	}
	
	// getURLInDNSList
	private static String getURLInDNSList(int listIndex) {
		// Index 4 gives "mem4.swarm-discovery.example".
		return "mem" + listIndex + ".swarm-discovery.example";
	}

	// getLocationOfDNSListedServer
	private static FevCentralLocationInfo getLocationOfDNSListedServer(int serverNumber, int listIndex) {

		FevCentralLocationInfo centralLocationInfo = null;

		FevInetAddress cloudManagerAddress = null;
		String attemptURL = getURLInDNSList(listIndex);

		// Try to get the value out of DNS.
		try {
			// Any lookup failure returns null, which the caller treats as the end of the list.
			cloudManagerAddress = FevInetAddress.getByName(attemptURL);
		} catch (UnknownHostException e) {
			return null;
		}

		// We got an address; return a central location holding that address for the listIndex number
		centralLocationInfo = new FevCentralLocationInfo(cloudManagerAddress.getAddress(), serverNumber, FevEditingMessages.NO_MESSAGE);
		centralLocationInfo.setTestSwarm(false);
		return centralLocationInfo;
	}

	// Get a central location info by randomly knocking on the domain.
	public static FevCentralLocationInfo getLocationOfKnownServerInProductionSwarm() {
		FevCentralLocationInfo centralLocationInfo = null;

		FevInetAddress cloudManagerAddress = null;
		
		int attempts = 0;
		// A failed lookup continues to the next attempt, and the first resolved address returns at
		// once with server number 0.
		while (attempts < NUMBER_LOCATION_ATTEMPTS && centralLocationInfo == null) {

			attempts++;

			String attemptURL = getRandomURLInDiscoveryDomain();
			
			// Try to get the value out of DNS.
			try {
				cloudManagerAddress = FevInetAddress.getByName(attemptURL);
			} catch (UnknownHostException e) {
				continue;
			}
			
			// We got an address; return a central location holding that address.
			centralLocationInfo = new FevCentralLocationInfo(cloudManagerAddress.getAddress(), 0, FevEditingMessages.NO_MESSAGE);
			centralLocationInfo.setTestSwarm(false);
			return centralLocationInfo;
		}

		// Reached only after all ten lookups failed; the result has server number -1 and
		// isSuccessful returns false.
		if (centralLocationInfo == null) {

			// If we could not get an address of any kind, return an empty address with an error message.
			// Set test swarm to "false" for this special central location!!!
			//
			centralLocationInfo = new FevCentralLocationInfo(new byte [4], -1, new FevEditingMessages(getMessageLayoutID(), "cannotGetAddressFromDNS"));
			centralLocationInfo.setTestSwarm(false);
		}
		return centralLocationInfo;
	}

	// Picks one of the first three discovery hosts at random.
	private static String getRandomURLInDiscoveryDomain() {
		// nextInt(3) yields 0, 1 or 2, so only mem0 through mem2 are tried here.
		int randomQualifier = random.nextInt(3);
		return "mem" + randomQualifier + ".swarm-discovery.example";
	}
	
	@Override
	public String toString() {
		String editingMessagesString = "";
		if (this.editingMessages != null) {
			editingMessagesString = this.editingMessages.toString();
		}
		// Uses the same unsigned masking as getIpAddressString; null messages print as an empty
		// string.
		return String.format("Central Location Info: %d.%d.%d.%d   Messages: %s",
				0x000000FF & ((int) ipAddressBytes[0]),
				0x000000FF & ((int) ipAddressBytes[1]),
				0x000000FF & ((int) ipAddressBytes[2]),
				0x000000FF & ((int) ipAddressBytes[3]),
				editingMessagesString);
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	/**
	 * Defines the CentralLocationMessages layout with one view of three message IDs; the layout
	 * name matches getMessageLayoutID, which the DNS fallback pairs with cannotGetAddressFromDNS.
	 */
	private static final String MESSAGE_SCRIPT =
			"^layout:CentralLocationMessages^" +
						"^view:messages^" +

							"^message:cannotGetAddressFromDNS:" +
								"There seems to be a problem getting Internet addresses on this computer.\n" +
								"Please check the configuration (especially DNS)." +
							"^" +

							"message:centralNotFoundForActivation:We were unable to locate your activation.^" +
								
							"message:centralNotFound:" +
								"We are dreadfully sorry but we were unable to locate your central office\n within our cloud.\n" +
								"You may have a network problem or it may be at our end. \n" +
								"Please wait and try again later." +
							"^" +

						"^/view^" + // view
			"^/layout^"; // layout

	
	public static String getMessageLayoutID() {
		return "CentralLocationMessages";
	}
	

}
