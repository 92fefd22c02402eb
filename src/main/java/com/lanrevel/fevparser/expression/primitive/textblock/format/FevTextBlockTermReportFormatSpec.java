/*
 * Common base for the report format specs of text-block terms. Each spec has a numeric handle
 * naming its kind and a version byte naming its data layout. On a stream a spec is always the
 * handle as an int, then the version as a byte, then the subclass data from writeData. Reading
 * runs the other way: the static constructor reads the handle and version, uses the handle to
 * build an empty spec of the matching subclass, installs the stream's version and lets readData
 * parse the rest. The remaining methods are checked casts from the base type to a concrete
 * subclass.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

//
// This is a generic holder of formatSpecs for textblock classes.
//
public abstract class
FevTextBlockTermReportFormatSpec extends FevObject implements FevStreamable {

    /**
     * Handle codes 900 to 906, one per subclass. They are written to streams and switched on by
     * the factory, so an existing code has to keep its number.
     */
    public static final int TEXT_BLOCK_REPORT_FORMAT_SPEC_DATE = 900;
    public static final int TEXT_BLOCK_REPORT_FORMAT_SPEC_TIME = 901;
    public static final int TEXT_BLOCK_REPORT_FORMAT_SPEC_TIMESTAMP = 902;
    public static final int TEXT_BLOCK_REPORT_FORMAT_SPEC_UNIT_VALUE = 903;
    public static final int TEXT_BLOCK_REPORT_FORMAT_SPEC_CHOICE = 904;
    public static final int TEXT_BLOCK_REPORT_FORMAT_SPEC_IMAGE = 905;
    public static final int TEXT_BLOCK_REPORT_FORMAT_SPEC_NOTE = 906;


    /**
     * Layout version of the subclass data. The constructor sets it, and the stream's value
     * overwrites it whenever a spec is read.
     */
    private byte version;
    /**
     * Protected so that subclasses can pass it to the handle start and end markers around their
     * data.
     */
    protected int handle;
    
    public
    FevTextBlockTermReportFormatSpec(int handle, byte version) {
        
        this.handle = handle;
        this.version = version;
    }
    
    public byte
    getVersion() {
        
        return version;
    }
    
    public void
    setVersion(byte version) {
        
        this.version = version;
    }
    
    public int
    getHandle() {
        
        return handle;
    }
    
    abstract protected void readData(FevInputStream in) throws FevStreamException;
    
    @Override
    public void 
    read(FevInputStream in) throws FevStreamException {
        
        // Unlike the static constructor, this refills an existing object. The stream's handle and
        // version replace the ones set at construction, and readData then parses with that
        // version.
        handle = in.readInt();
        version = in.readByte();
        
        readData(in);
    }

    protected abstract void writeData(FevOutputStream out) throws FevStreamException;
    
    @Override
    public void
    write(FevOutputStream out) throws FevStreamException {
        
        // Handle first and version second, the order that both read and the static constructor
        // expect.
        out.writeInt(handle);
        out.writeByte(version);
        
        writeData(out);
    }
    
    
    public static FevTextBlockTermReportFormatSpec
    constructFevTextBlockTermReportFormatSpecFromInputStream(FevInputStream in) throws FevStreamException {
        
        int handle = in.readInt();
        byte version = in.readByte();
        
        // The factory returns a spec carrying its current version, and that is replaced with the
        // stream's version so readData chooses the layout actually written. For example, handle
        // 906 with version 1 builds a note spec whose readData then reads the size and scale
        // factor.
        FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = 
            constructFevTextBlockTermReportFormatSpecFromHandle(handle);
        textBlockTermReportFormatSpec.version = version;
        
        textBlockTermReportFormatSpec.readData(in);
        
        return textBlockTermReportFormatSpec;
    }
    
    public static  FevTextBlockTermReportFormatSpec
    constructFevTextBlockTermReportFormatSpecFromHandle(int handle) {
        

        // Each handle maps to the no-argument constructor of its subclass; an unknown handle is
        // logged as fatal and yields null.
        switch (handle) {
        
        case TEXT_BLOCK_REPORT_FORMAT_SPEC_DATE:
            return new FevDateTextBlockTermReportFormatSpec();
            
        case TEXT_BLOCK_REPORT_FORMAT_SPEC_TIME:
            return new FevTimeTextBlockTermReportFormatSpec();

        case TEXT_BLOCK_REPORT_FORMAT_SPEC_TIMESTAMP:
            return new FevTimestampTextBlockTermReportFormatSpec();
            
        case TEXT_BLOCK_REPORT_FORMAT_SPEC_UNIT_VALUE:
            return new FevUnitValueTextBlockTermReportFormatSpec();
            
        case TEXT_BLOCK_REPORT_FORMAT_SPEC_CHOICE:
            return new FevChoiceTextBlockTermReportFormatSpec();
            
        case TEXT_BLOCK_REPORT_FORMAT_SPEC_IMAGE:
            return new FevImageTextBlockTermReportFormatSpec();
            
        case TEXT_BLOCK_REPORT_FORMAT_SPEC_NOTE:
            return new FevNoteTextBlockTermReportFormatSpec();
            
        default:
                Log.fatal("Unknown FevTextBlockTermReportFormatSpec handle: %d ", handle);
                return null;
        }
    }
                                                                     
    public FevUnitValueTextBlockTermReportFormatSpec
    getUnitValueTextBlockTermReportFormatSpec() {
    
        // Each of these helpers checks the runtime type with instanceof and logs fatally with the
        // actual class name on a mismatch before casting.
        if (! (this instanceof FevUnitValueTextBlockTermReportFormatSpec)) {
            
            Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s", getClassName());
        }
        
        return (FevUnitValueTextBlockTermReportFormatSpec) this;
    }

    public FevDateTextBlockTermReportFormatSpec
    getDateTextBlockTermReportFormatSpec() {
    
        if (! (this instanceof FevDateTextBlockTermReportFormatSpec)) {
            
            Log.fatal("Expecting FevDateTextBlockTermReportFormatSpec. Found: %s", getClassName());
        }
        
        return (FevDateTextBlockTermReportFormatSpec) this;
    }

    public FevTimestampTextBlockTermReportFormatSpec
    getTimestampTextBlockTermReportFormatSpec() {
    
        if (! (this instanceof FevTimestampTextBlockTermReportFormatSpec)) {
            
            Log.fatal("Expecting FevTimestampTextBlockTermReportFormatSpec. Found: %s", getClassName());
        }
        
        return (FevTimestampTextBlockTermReportFormatSpec) this;
    }

    public FevChoiceTextBlockTermReportFormatSpec
    getChoiceTextBlockTermReportFormatSpec() {
    
        if (! (this instanceof FevChoiceTextBlockTermReportFormatSpec)) {
            
            Log.fatal("Expecting FevChoiceTextBlockTermReportFormatSpec. Found: %s", getClassName());
        }
        
        return (FevChoiceTextBlockTermReportFormatSpec) this;
    }


}
