/*
 * Holds the form type, form code and optional detail field path of one attached form, and streams
 * them in a fixed order. The write method emits type, code, then field path, and read consumes
 * them in that same order. The static factory creates an empty instance through the private
 * constructor and fills it with read.
 */
package com.lanrevel.fev.attachments;

import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevAttachmentInfo extends FevObject implements FevStreamable
{
    private FevString formTypeOfAttachedForm;
    private FevString formCodeOfAttachedForm;
    private FevFieldPath fieldPathOfAttachedDetailForm;

    /**
     * The empty constructor lets the stream factory create an instance before read sets every
     * field.
     */
    private FevAttachmentInfo()
    {
    }

    public FevAttachmentInfo(FevString formTypeOfAttachedItem,
                             FevString formCodeOfAttachedItem,
                             FevFieldPath fieldPathOfAttachedItem)
    {
        this.formTypeOfAttachedForm = formTypeOfAttachedItem;
        this.formCodeOfAttachedForm = formCodeOfAttachedItem;
        this.fieldPathOfAttachedDetailForm   = fieldPathOfAttachedItem;
    }

    public FevString getFormTypeOfAttachedForm()
    {
        return formTypeOfAttachedForm;
    }

    public FevString getFormCodeOfAttachedForm()
    {
        return formCodeOfAttachedForm;
    }

    public FevFieldPath getFieldPathOfAttachedDetailForm()
    {
        return fieldPathOfAttachedDetailForm;
    }

    public void write(FevOutputStream outputStream)
            throws FevStreamException
    {
        // Type and code are written directly and so must be non-null, while the field path goes
        // through the stream's null-tolerant writer.
        formTypeOfAttachedForm.write(outputStream);
        formCodeOfAttachedForm.write(outputStream);
        outputStream.writePossiblyNullFieldPath(fieldPathOfAttachedDetailForm);
    }

    public void read(FevInputStream inputStream)
            throws FevStreamException
    {
        // Fields are read back in exactly the order write emitted them, so the two methods must
        // change together.
        formTypeOfAttachedForm = FevString.constructFevStringFromInputStream(inputStream);
        formCodeOfAttachedForm = FevString.constructFevStringFromInputStream(inputStream);
        fieldPathOfAttachedDetailForm = inputStream.readPossiblyNullFieldPath();
    }

    /**
     * Used when an attachment is nested in a larger stream, as in the attachment list reader.
     */
    public static FevAttachmentInfo constructFevAttachmentInfoFromInputStream(FevInputStream inputStream)
            throws FevStreamException
    {
        FevAttachmentInfo attachmentInfo = new FevAttachmentInfo();
        attachmentInfo.read(inputStream);
        return attachmentInfo;
    }

    public String toString()
    {
        return String.format("Form %s(%s - %s", formTypeOfAttachedForm, formCodeOfAttachedForm, fieldPathOfAttachedDetailForm);
    }
}
