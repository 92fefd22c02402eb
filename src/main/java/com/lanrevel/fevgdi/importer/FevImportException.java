/*
 * A checked exception that carries the editing messages describing an import failure, which a
 * handler reads through getEditingMessages.
 */
package com.lanrevel.fevgdi.importer;

import com.lanrevel.text.editingmessages.FevEditingMessages;

public class FevImportException
        extends Exception
{
    private FevEditingMessages editingMessages;

    public FevImportException(FevEditingMessages theEditingMessages)
    {
        this.editingMessages = theEditingMessages;
    }

    public FevEditingMessages getEditingMessages()
    {
        return editingMessages;
    }



}
