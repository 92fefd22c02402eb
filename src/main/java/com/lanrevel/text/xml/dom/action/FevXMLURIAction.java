/*
 * Wraps a link target parsed as a java.net.URI and opens it in the system's default browser
 * through java.awt.Desktop.
 */
package com.lanrevel.text.xml.dom.action;

import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/*---------------------------------------------------------------------------------

 Action that opens a URI in the local browser.
 
 */

public class FevXMLURIAction extends  FevXMLAction {
	private URI uri;
	
//---------------------------------------------------------------------------------
public FevXMLURIAction(FevString uriName) {
	actionHandle = ACTION_LINK_TO_URI;
	// On a syntax error a fatal message is logged and uri stays null.
	try {
		uri = new URI(uriName.toString());
	} catch (URISyntaxException e) {
		Log.fatal("Invalid href in anchor tag (%s)",uriName);
	}
}
//---------------------------------------------------------------------------------

public URI getUri() {
	return uri;
}
//---------------------------------------------------------------------------------
public void invokeBroswerAndLink() {
	Desktop desktop = Desktop.getDesktop();
	// Only IOException is caught here; Desktop.getDesktop and browse signal a platform without
	// browse support with UnsupportedOperationException.
	try {
		desktop.browse(uri);
	} catch (IOException e) {
		Log.fatal("Couldn't find local browser to link to %s", uri);
	}

}

}
