/*
 * Holds one outgoing mail message with optional sending settings (user ID, password, port and
 * local host) and streams it as one record. Fields start empty, with port -1 and plain text, and
 * the shorter constructors chain to the full one with these same defaults. write and read handle
 * the fields in the same order between two marker values, and the stream constructor fills a new
 * instance by calling read.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevMailRequest extends FevObject implements FevStreamable
{
    private FevString toAddress   = FevString.EMPTY;
    private FevString fromAddress = FevString.EMPTY;
    private FevString subject     = FevString.EMPTY;
    private FevString body        = FevString.EMPTY;
    
    private FevString userID      = FevString.EMPTY;
    private FevString password    = FevString.EMPTY;
    /**
     * Starts at -1, the same value the shorter constructors pass, when no port is given.
     */
    private int port              = -1;
    private FevString localHost   = FevString.EMPTY;
    
    /**
     * Set to true when the body is to be treated as HTML. The two-argument constructors leave it
     * false.
     */
    private boolean HTML = false;

    public FevMailRequest(FevString toAddress, FevString fromAddress, FevString subject, FevString body )
    {
        this(toAddress, fromAddress, subject, body, false);
    }

    public FevMailRequest(FevString toAddress, FevString fromAddress, FevString subject, FevString body, boolean HTML )
    {
        this(toAddress, fromAddress, subject, body, HTML,
             FevString.EMPTY, FevString.EMPTY, -1, FevString.EMPTY );
    }

    public FevMailRequest(FevString toAddress, FevString fromAddress, FevString subject, FevString body, boolean HTML,
                          FevString userID, FevString password, int port, FevString localHost)
    {
        this.toAddress = toAddress;
        this.fromAddress = fromAddress;
        this.subject = subject;
        this.body = body;
        this.HTML = HTML;
        this.userID = userID;
        this.password = password;
        this.port = port;
        this.localHost = localHost;
    }

    public FevString getToAddress() { return toAddress; }
    public FevString getBody() { return body; }
    /**
     * Returns the body as Java text with no HTML handling, whichever way the HTML flag is set.
     */
    public String getPlainTextBody() { return body.toString(); }
    public FevString getFromAddress() { return fromAddress; }
    public FevString getSubject() { return subject; }
    public boolean isHTML() { return HTML; }
    public FevString getLocalHost() { return localHost; }
    public FevString getUserID() { return userID; }
    public FevString getPassword() { return password; }
    public int getPort() { return port; }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Header lines are followed by a blank line before the body, so subject ends with two
        // newlines.
        sb.append("To: ");sb.append(toAddress);sb.append('\n');
        sb.append("From: ");sb.append(fromAddress);sb.append('\n');
        sb.append("Subject: ");sb.append(subject);sb.append("\n\n");
        sb.append(getPlainTextBody());sb.append('\n');
        return sb.toString();
    }
    
    /**
     * Same layout as toString, with every newline in the body replaced by NL. For example, NL of
     * "\r\n" turns body "a\nb" into "a\r\nb".
     */
    public String toString(String NL)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("To: ");sb.append(toAddress);sb.append(NL);
        sb.append("From: ");sb.append(fromAddress);sb.append(NL);
        sb.append("Subject: ");sb.append(subject);sb.append(NL);
        sb.append(NL);
        String plainTextBody = getPlainTextBody();
        plainTextBody = plainTextBody.replace("\n", NL);
        sb.append(plainTextBody);
        sb.append(NL);
        return sb.toString();
    }
    
    public void dumpBody()
    {
        String actualBody = getBody().toString();
        // Prints the body in slices of 100 characters. For example, a length of 250 prints
        // characters 0–99, 100–199 and 200–249, and an empty body prints nothing.
        for( int i = 0; i < actualBody.length(); i += 100 )
        {
            System.out.println(actualBody.substring(i,Math.min(i+100, actualBody.length())));
        }
    }
    
    @Override
    public void write(FevOutputStream out) throws FevStreamException
    {
        // This marker and the closing one bracket the record, and read expects the same values in
        // the same places.
        out.writeMarker((short) 12010);
        toAddress.write(out);
        fromAddress.write(out);
        subject.write(out);
        body.write(out);
        out.writeBoolean(HTML);
        userID.write(out);
        password.write(out);
        // The port is written as a plain int between the password and local-host strings, so the
        // field order must match read exactly.
        out.writeInt(port);
        localHost.write(out);
        out.writeMarker((short) 12011);
    }
    
    @Override
    public void read(FevInputStream in) throws FevStreamException
    {
        // Fields are read in exactly the order write produced them, so adding or moving a field
        // must change both methods.
        in.readMarker((short) 12010);
        toAddress = FevString.constructFevStringFromInputStream(in);
        fromAddress = FevString.constructFevStringFromInputStream(in);
        subject = FevString.constructFevStringFromInputStream(in);
        body = FevString.constructFevStringFromInputStream(in);
        HTML = in.readBoolean();
        userID = FevString.constructFevStringFromInputStream(in);
        password = FevString.constructFevStringFromInputStream(in);
        port = in.readInt();
        localHost = FevString.constructFevStringFromInputStream(in);
        in.readMarker((short) 12011);
    }
    
    /**
     * Builds an instance straight from a stream. The field initializers run before read overwrites
     * every field.
     */
    public FevMailRequest(FevInputStream in) throws FevStreamException
    {
        read(in);
    }
}
