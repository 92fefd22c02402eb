/*
 * Keeps the form type and an ordered list of attachment infos that all belong to it. Callers add
 * infos one at a time, and can then group their field paths by form code or resolve them into a
 * form stack. Resolving works only outside a local process. The specialized stream methods write
 * the form type, a count and each info, and read them back in that order. Copying duplicates the
 * list but shares the info objects.
 */
package com.lanrevel.fev.attachments;

import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FevAttachments extends FevTyped
{
    /**
     * Passed to setVersion by the default constructor, so every new instance starts at this
     * version.
     */
    private static byte CURRENT_VERSION = 0;
    /**
     * The type constant and FevType are static, so all instances report the same shared values.
     */
    private static int typeConstant = 65;
    private static FevType type = new FevType(typeConstant);
    private byte version;
    private FevString formType;
    private ArrayList<FevAttachmentInfo> attachments;
    /**
     * Only the list-name constructor sets this; the default constructor leaves it null.
     */
    private FevString attachmentListName; // the name of list in which the attachmentInfo is used

    public FevAttachments()
    {
        attachments = new ArrayList<FevAttachmentInfo>();
        setVersion(CURRENT_VERSION);
    }

    public FevAttachments(FevString attachmentListName)
    {
        this();
        this.attachmentListName = attachmentListName;
    }

    public int size()
    {
        return attachments.size();
    }

    public FevAttachmentInfo get(int index)
    {
        return attachments.get(index);
    }

    public FevString getFormType()
    {
        return formType;
    }

    /**
     * Sub form types are mapped to their main master form type, and any other type is returned
     * unchanged.
     */
    public FevString getTopLevelFormType()
    {
        if (FevListFieldAncillaryData.isSubFormType(formType))
        {
            return FevListFieldAncillaryData.getMainMasterFormTypeFromSubMasterFormType(formType);
        }
        else
        {
            return formType;
        }
    }

    public void setFormType(FevString formType)
    {
        this.formType = formType;
    }

    public void addAttachment(FevAttachmentInfo attachmentInfo)
    {
        attachmentInfo.getFormTypeOfAttachedForm();
        attachments.add(attachmentInfo);
    }

    /**
     * Groups field paths by form code, scanning the existing keys with equals for each info. For
     * infos (A, p1), (B, null) and (A, p2) the result is {A: [p1, p2], B: []}. Null paths are
     * dropped, but their code still gets a key, possibly with an empty list.
     */
    public HashMap<FevString, ArrayList<FevFieldPath>> getFieldPathsByFormCode()
    {
        HashMap<FevString, ArrayList<FevFieldPath>> fieldPathsForFormCodeMap = new HashMap<FevString, ArrayList<FevFieldPath>>();
        for (FevAttachmentInfo attachmentInfo: attachments)
        {
            boolean hasBeenFound = false;
            for (Iterator<FevString> iterator = fieldPathsForFormCodeMap.keySet().iterator(); iterator.hasNext();)
            {
                FevString formCode = iterator.next();
                if (formCode.equals(attachmentInfo.getFormCodeOfAttachedForm()))
                {
                    ArrayList<FevFieldPath> fieldPaths =fieldPathsForFormCodeMap.get(formCode);
                    FevFieldPath fieldPath = attachmentInfo.getFieldPathOfAttachedDetailForm();
                    if (fieldPath != null)
                    {
                        fieldPaths.add(fieldPath);
                    }
                    hasBeenFound = true;
                    break;
                }
            }
            if (!hasBeenFound)
            {
                ArrayList<FevFieldPath> fieldPaths = new ArrayList<FevFieldPath>();
                FevFieldPath fieldPath = attachmentInfo.getFieldPathOfAttachedDetailForm();
                if (fieldPath != null)
                {
                    fieldPaths.add(fieldPath);
                }
                fieldPathsForFormCodeMap.put(attachmentInfo.getFormCodeOfAttachedForm(), fieldPaths);
            }
        }
        return fieldPathsForFormCodeMap;
    }

    /**
     * In a local process this logs a fatal message and returns null, so callers must handle a null
     * stack.
     */
    public FevFormStack getFormStack(FevExecutionContext executionContext)
    {
        if (FevCommonMain.isLocalProcess())
        {
            Log.fatal("Local process should not call FevAttachments getFormStack method.");
            return null;
        }
        else
        {
            return centralGetFormStack(executionContext);
        }
    }

    /**
     * Looks up the versioned form list for formType on the central instance of the current thread.
     * For each attachment it fetches the top form for the code at the context's database state.
     * Codes with no form are skipped, so the stack may hold fewer containers than there are
     * attachments, in attachment order.
     */
    private FevFormStack centralGetFormStack(FevExecutionContext executionContext)
    {
        FevFormStack formStack = new FevFormStack(formType);

        FevVersionedFormList versionedFormList = FevCommonMain.getFevCentralInstanceMainFromCurrentThread()
                .getFevIndeliBase().getDataVersionedFormList(formType);
        for (FevAttachmentInfo attachmentInfo: attachments)
        {
            FevString formCode = attachmentInfo.getFormCodeOfAttachedForm();
            FevDataEntryTopForm dataEntryTopForm =
                    versionedFormList.getDataEntryTopForm(formCode, executionContext.getDBState());
            if (dataEntryTopForm != null)
            {
                FevFieldPath fieldPathOfAttachedDetailForm = attachmentInfo.getFieldPathOfAttachedDetailForm();
                FevFormContainer formContainer = new FevFormContainer(dataEntryTopForm, fieldPathOfAttachedDetailForm);
                formStack.add(formContainer);
            }
        }
        return formStack;
    }

    /**
     * The copy is built empty by the default constructor and then filled by copyData.
     */
    public FevTyped copy()
    {
        FevAttachments copy = new FevAttachments();
        copy.copyData(this);
        return copy;
    }

    private void copyData(FevAttachments copyData)
    {
    // Copy the form type
        formType = copyData.formType;

    // Copy the attachmentInfo
        for (FevAttachmentInfo attachmentInfo: copyData.attachments)
        {
            // The same info objects are added, so the copy's list is separate but its elements are
            // shared with the source.
            attachments.add(attachmentInfo);
        }
    }

    public int getTypeConstant()
    {
        return typeConstant;
    }

    public FevType getType()
    {
        return type;
    }

    /**
     * Writes the form type, then the count, then each info; readSpecializedData relies on this
     * order. The form type must be non-null.
     */
    public void writeSpecializedData(FevOutputStream outputStream)
        throws FevStreamException
    {
        formType.write(outputStream);
        outputStream.writeInt(attachments.size());
        for (FevAttachmentInfo attachmentInfo: attachments)
        {
            attachmentInfo.write(outputStream);
        }
    }

    /**
     * Entries are appended to the current list, so reading into an instance that already has
     * attachments keeps the old ones.
     */
    public void readSpecializedData(FevInputStream inputStream)
        throws FevStreamException
    {
        formType = FevString.constructFevStringFromInputStream(inputStream);
        int numberAttachments = inputStream.readInt();
        FevAttachmentInfo attachmentInfo;
        for (int attachmentIndex = 0; attachmentIndex < numberAttachments; attachmentIndex++)
        {
            attachmentInfo = FevAttachmentInfo.constructFevAttachmentInfoFromInputStream(inputStream);
            attachments.add(attachmentInfo);
        }
    }

    /**
     * Starts with a header naming the form type, then appends each attachment followed by a
     * newline.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("attaching forms of type: %s", formType));
        for (FevAttachmentInfo attachmentInfo: attachments)
        {
            sb.append(attachmentInfo);
            sb.append('\n');
        }
        return sb.toString();
    }
}
