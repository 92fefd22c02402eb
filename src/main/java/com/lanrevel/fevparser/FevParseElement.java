/*
 * Parse tree nodes built on this base keep a link to a parent node and an optional owning form
 * field. Nearly every query here answers by walking that parent chain upward until it finds a
 * matching node or field type, or reaches the root. Containment checks come in pairs: an
 * isContainedIn... test returns false at the root, while the matching getContaining... lookup logs
 * a fatal message there, so callers test before they look up. Error messages raised by a node are
 * attached to a containing field chosen by field-type precedence, keyed by an ID derived from the
 * node's handle. Streaming writes a common header of handle, version and validity, then delegates
 * the rest to subclass readData and writeData.
 */
package com.lanrevel.fevparser;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelBlockClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageFooterClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeaderClause;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Subclasses must supply dependency tracing, master-form version fixing, copying under a new
 * parent and their part of streaming. The other hooks have defaults that report nothing, return
 * null, return true or log a fatal message.
 */
public abstract class FevParseElement extends FevLayoutAdapter implements FevStreamable
{
    /**
     * Written first by write, carried over by copyData and multiplied by 1000 in
     * getUniqueErrorMessageID(int); it is protected so subclasses can assign it.
     */
    protected int handle;
    /**
     * Streamed by read and write right after the handle and carried over by copyData.
     */
    private byte version;

    /**
     * Null only at the root, where every upward walk in this class stops; it is set once in the
     * constructor and this class offers no setter for it.
     */
    private FevParseElement parentParseElement;
    /**
     * Often null on nodes not tied directly to a field; getOwnerField then inherits an ancestor's
     * owner. The isContainedIn.../getContaining... methods read this raw field at each level, not
     * getOwnerField.
     */
    private FevField ownerField;
    /**
     * Defaults to false until setValid or read assigns it; it is streamed and copied with the
     * element.
     */
    private boolean valid = false;
    private boolean expanded = false;
    private boolean beingEdited = false;
    /**
     * Starts at -1 and changes only through its setter; getUniqueErrorMessageID(int) computes IDs
     * without storing them here, and copyData does not transfer this value.
     */
    private int uniqueErrorMessageID = -1;
    
    /**
     * The parent given here is the only way this class sets parentParseElement, so placing a node
     * under a different parent means building a new node, for example through
     * copy(parentParseElement).
     */
    public FevParseElement(FevParseElement parentParseElement)
    {
        this.parentParseElement = parentParseElement;
    }

    public int getHandle()
    {
        return handle;
    }

    public byte getVersion()
    {
        return version;
    }

    public void setVersion(byte version)
    {
        this.version = version;
    }

    
    public int getUniqueErrorMessageID()
    {
        return this.uniqueErrorMessageID;
    }
    
    public void setUniqueErrorMessageID(int uniqueErrorMessageID)
    {
        this.uniqueErrorMessageID = uniqueErrorMessageID;
    }
   
    
    public FevParseElement getParentParseElement()
    {
        return this.parentParseElement;
    }

    /**
     * Returns the first non-null ownerField found walking from this node to the root, so the
     * nearest owned ancestor wins. Example: this node and its parent have none and the grandparent
     * owns field F, giving F. Returns null when no node in the chain has an owner.
     */
    public FevField getOwnerField()
    {
    	if (ownerField == null)
    	{
	        FevParseElement parentParseElement = getParentParseElement();
	        if (parentParseElement == null)
	        {
	            return null;
	        }
	        return parentParseElement.getOwnerField();
    	}
    	else
    	{
    		return ownerField;
    	}
    }

    public void setOwnerField(FevField ownerField)
    {
    	this.ownerField = ownerField;
    }
    
    // Subclasses that require user data entry override this
    public boolean dataEntryIsRequiredByParseElement(FevString formType, int indexInForm, FevDBState dbState)
    {
    	return false;
    }
    
    
    /**
     * The walk starts at the parent, not at this node, so a FevReportStatement asking about itself
     * answers from its ancestors. A FevProcedureStatement ancestor ends the search with false even
     * if a report statement lies further up.
     */
    public boolean isContainedInReportStatement()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportStatement)
        {
            return true;
        }
        
        if (parentParseElement == null)
        {
            return false; // No parent to say we are part of report statement
        }
        
        return parentParseElement.isContainedInReportStatement();
    }
    
    
    /**
     * Same walk as isContainedInReportStatement, but reaching the FevReportStatement itself gives
     * false: a page header clause must lie between this node and the report statement.
     */
    public boolean isContainedInReportPageHeaderClause()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportPageHeaderClause)
        {
            return true;
        }
        
        if (parentParseElement == null)
        {
            return false; // No parent to say we are part of report statement
        }
        
        return parentParseElement.isContainedInReportPageHeaderClause();
    }
    
    
    /**
     * Mirror of the page-header check for FevReportPageFooterClause; a procedure statement or the
     * enclosing report statement ends the search with false.
     */
    public boolean isContainedInReportPageFooterClause()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportPageFooterClause)
        {
            return true;
        }
        
        if (parentParseElement == null)
        {
            return false; // No parent to say we are part of report statement
        }
        
        return parentParseElement.isContainedInReportPageFooterClause();
    }
    
    
    /**
     * True for any level block clause, header or detail alike; the next two methods tell the two
     * kinds apart.
     */
    public boolean isContainedInReportLevelBlockClause()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportLevelBlockClause)
        {
            return true;
        }
        
        if (parentParseElement == null)
        {
            return false; // No parent to say we are part of report statement
        }
        
        return parentParseElement.isContainedInReportLevelBlockClause();
    }
    
    
    /**
     * The first FevReportLevelBlockClause met decides the answer through isDetailBlock, so the
     * search never continues past a level block clause. A non-detail block nested inside a detail
     * block therefore gives false.
     */
    public boolean isContainedInReportLevelDetailClause()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportStatement)
        {
            return false;
        }

        if (parentParseElement instanceof FevReportLevelBlockClause)
        {
            FevReportLevelBlockClause levelBlockClause = (FevReportLevelBlockClause) parentParseElement;
            
            return levelBlockClause.isDetailBlock();
        }
        
        if (parentParseElement == null)
        {
            return false; // No parent to say we are part of report statement
        }
        
        return parentParseElement.isContainedInReportLevelDetailClause();
    }
    

    /**
     * Unlike the detail check, a level block clause that is not a header block does not end the
     * search; the walk goes on upward. Example: node, then detail block, then header block, then
     * report statement gives true here. The detail check on the same node also gives true, from
     * the nearer detail block.
     */
    public boolean isContainedInReportLevelHeaderBlockClause()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            return false;
        }
        
        if (parentParseElement instanceof FevReportStatement)
        {
            return false;
        }

        if (parentParseElement instanceof FevReportLevelBlockClause)
        {
            FevReportLevelBlockClause levelBlockClause = (FevReportLevelBlockClause) parentParseElement;
            
            if (levelBlockClause.isHeaderBlock())
            {
                return true;
            }
        }
        
        if (parentParseElement == null)
        {
            return false; // No parent to say we are part of report statement
        }
        
        return parentParseElement.isContainedInReportLevelHeaderBlockClause();
    }
    
    
    /**
     * Precondition: the node sits under a FevReportStatement with no FevProcedureStatement in
     * between. A procedure statement logs a fatal message and returns null, and reaching the root
     * logs a fatal message before the recursive call on the parent.
     */
    public FevReportStatement getContainingReportStatement()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            Log.fatal("Encountered FevProcedureStatement while assuming part of FevReportStatement");
            return null;
        }
        
        if (parentParseElement instanceof FevReportStatement)
        {
            return (FevReportStatement) parentParseElement;
        }
        
        if (parentParseElement == null)
        {
            Log.fatal("Unexpected end to parental hiearchy.");
        }
        
        return parentParseElement.getContainingReportStatement();
    }
    
    
    /**
     * Same walk as getContainingReportStatement but looking for a FevExportStatement, with the
     * same procedure-statement boundary and the same root handling.
     */
    public FevExportStatement getContainingExportStatement()
    {
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement instanceof FevProcedureStatement)
        {
            Log.fatal("Encountered FevProcedureStatement while assuming part of FevReportStatement");
            return null;
        }
        
        if (parentParseElement instanceof FevExportStatement)
        {
            return (FevExportStatement) parentParseElement;
        }
        
        if (parentParseElement == null)
        {
            Log.fatal("Unexpected end to parental hiearchy.");
        }
        
        return parentParseElement.getContainingExportStatement();
    }
    
    
    /**
     * Checks this node's own ownerField, then each ancestor's, so the search continues past owners
     * of other field types. Example: this node owned by a FevFormRef and its grandparent owned by
     * a FevDefinitionField gives true.
     */
    public boolean isContainedInDefinitionField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevDefinitionField)
    		{
		        return true;
    		}
    	}

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            return false;
        }
        return parentParseElement.isContainedInDefinitionField();
    }

    /**
     * Call only after isContainedInDefinitionField returns true: at the root this logs a fatal
     * message and then still recurses on the null parent.
     */
    public FevDefinitionField getContainingDefinitionField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevDefinitionField)
    		{
		        return (FevDefinitionField) ownerField;
    		}
    	}
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            Log.fatal("Cannot find containing definition field.");
        }
        return parentParseElement.getContainingDefinitionField();
    }
    

    /**
     * Same chain walk as isContainedInDefinitionField, matching FevFormRef owners.
     */
    public boolean isContainedInFormRefField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevFormRef)
    		{
		        return true;
    		}
    	}

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            return false;
        }
        return parentParseElement.isContainedInFormRefField();
    }
  
    
    /**
     * Same chain walk, matching FevStapledFileField owners.
     */
    public boolean isContainedInStapledFileField()
    {
        if (ownerField != null)
        {
            if (ownerField instanceof FevStapledFileField)
            {
                return true;
            }
        }

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            return false;
        }
        return parentParseElement.isContainedInStapledFileField();
    }
    

    /**
     * Here a note field is any FevMultiLineTextField owner found anywhere in the chain.
     */
    public boolean isContainedInNoteField()
    {
        if (ownerField != null)
        {
            if (ownerField instanceof FevMultiLineTextField)
            {
                return true;
            }
        }

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            return false;
        }
        return parentParseElement.isContainedInNoteField();
    }
    
    
    /**
     * Pair of isContainedInFormRefField; reaching the root logs a fatal message.
     */
    public FevFormRef getContainingFormRefField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevFormRef)
    		{
		        return (FevFormRef) ownerField;
    		}
    	}

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            Log.fatal("Cannot find containing form ref field.");
        }
        return parentParseElement.getContainingFormRefField();
    }
    
    
    /**
     * Pair of isContainedInStapledFileField; reaching the root logs a fatal message.
     */
    public FevStapledFileField getContainingStapledFileField()
    {
        if (ownerField != null)
        {
            if (ownerField instanceof FevStapledFileField)
            {
                return (FevStapledFileField) ownerField;
            }
        }

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            Log.fatal("Cannot find containing stapled file field.");
        }
        return parentParseElement.getContainingStapledFileField();
    }
    
    
    /**
     * Pair of isContainedInNoteField; returns the first FevMultiLineTextField owner from this node
     * upward.
     */
    public FevMultiLineTextField getContainingNoteField()
    {
        if (ownerField != null)
        {
            if (ownerField instanceof FevMultiLineTextField)
            {
                return (FevMultiLineTextField) ownerField;
            }
        }

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            Log.fatal("Cannot find containing note field.");
        }
        return parentParseElement.getContainingNoteField();
    }
    
    
    /**
     * Matches any FevProcedureField, so form procedure fields and field procedure fields both
     * count; the procedure-kind checks below narrow it down.
     */
    public boolean isContainedInProcedureField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevProcedureField)
    		{
		        return true;
    		}
    	}

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            return false;
        }
        return parentParseElement.isContainedInProcedureField();
    }

    /**
     * Pair of isContainedInProcedureField; reaching the root logs a fatal message.
     */
    public FevProcedureField getContainingProcedureField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevProcedureField)
    		{
		        return (FevProcedureField) ownerField;
    		}
    	}
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            Log.fatal("Cannot find containing procedure field.");
        }

        return parentParseElement.getContainingProcedureField();
    }
    
    
    /**
     * Same chain walk, matching FevReportField owners.
     */
    public boolean isContainedInReportField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevReportField)
    		{
		        return true;
    		}
    	}

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            return false;
        }
        return parentParseElement.isContainedInReportField();
    }

    /**
     * Pair of isContainedInReportField; reaching the root logs a fatal message.
     */
    public FevReportField getContainingReportField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevReportField)
    		{
		        return (FevReportField) ownerField;
    		}
    	}
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            Log.fatal("Cannot find containing procedure field.");
        }
        return parentParseElement.getContainingReportField();
    }
    
    
    /**
     * Same chain walk, matching FevExportField owners.
     */
    public boolean isContainedInExportField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevExportField)
    		{
		        return true;
    		}
    	}

        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            return false;
        }
        return parentParseElement.isContainedInExportField();
    }
    
    
    /**
     * Pair of isContainedInExportField; reaching the root logs a fatal message.
     */
    public FevExportField getContainingExportField()
    {
    	if (ownerField != null)
    	{
    		if (ownerField instanceof FevExportField)
    		{
		        return (FevExportField) ownerField;
    		}
    	}
        FevParseElement parentParseElement = getParentParseElement();
        if (parentParseElement == null)
        {
            Log.fatal("Cannot find containing procedure field.");
        }
        return parentParseElement.getContainingExportField();
    }

    
    /**
     * Looks up the procedure field without testing containment first, so the node must already lie
     * under some procedure field. A field procedure gives false; a form procedure answers with its
     * own post-validity flag.
     */
    public boolean isContainedInFormPostValidityProcedure()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFormProcedureField))
        {
            return false;
        }
        
        FevFormProcedureField formProcedureField = (FevFormProcedureField) procedureField;
        return formProcedureField.isPostValidityFormProcedureField();
    }

    
    /**
     * Tests containment first, so a node outside any procedure field gets false. Without this
     * test, getContainingProcedureField would walk to the root and log a fatal message there.
     */
    public boolean isContainedInFormOnStartProcedure()
    {
    	if (!this.isContainedInProcedureField())
    	{
    		return false;
    	}
    	
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFormProcedureField))
        {
            return false;
        }
        
        FevFormProcedureField formProcedureField = (FevFormProcedureField) procedureField;
        return formProcedureField.isOnStartFormProcedureField();
    }
    
    
    /**
     * Field-procedure counterpart: a FevFieldProcedureField answers with
     * isOnValidityCheckFieldProcedureField, and form procedure fields give false. Same
     * precondition as isContainedInFormPostValidityProcedure.
     */
    public boolean isContainedInFieldPostValidityProcedure()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFieldProcedureField))
        {
            return false;
        }
        
        FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField) procedureField;
        return fieldProcedureField.isOnValidityCheckFieldProcedureField();
    }
    

    /**
     * Answers from the field procedure's on-validity flag; form procedure fields give false. The
     * node must lie under a procedure field.
     */
    public boolean isContainedInOnValidityProcedure()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFieldProcedureField))
        {
            return false;
        }
        
        FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField) procedureField;
        return fieldProcedureField.isOnValidityFieldProcedureField();
    }
    
    
    /**
     * Answers from the field procedure's on-invalidity flag; form procedure fields give false. The
     * node must lie under a procedure field.
     */
    public boolean isContainedInOnInvalidityProcedure()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFieldProcedureField))
        {
            return false;
        }
        
        FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField) procedureField;
        return fieldProcedureField.isOnInValidityFieldProcedureField();
    }
    

    /**
     * Answers from the field procedure's action flag; form procedure fields give false. The node
     * must lie under a procedure field.
     */
    public boolean isContainedInOnActionProcedure()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFieldProcedureField))
        {
            return false;
        }
        
        FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField) procedureField;
        return fieldProcedureField.isActionFieldProcedureField();
    }
    
    
    /**
     * Form-procedure check using the attachment flag; field procedures give false. The node must
     * lie under a procedure field.
     */
    public boolean isContainedInAttachmentProcedure()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFormProcedureField))
        {
            return false;
        }
        
        FevFormProcedureField formProcedureField = (FevFormProcedureField) procedureField;
        return formProcedureField.isAttachmentProcedureField();
    }

    
    /**
     * Form-procedure check using the on-login flag; field procedures give false. The node must lie
     * under a procedure field.
     */
    public boolean isContainedInOnLoginScript()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFormProcedureField))
        {
            return false;
        }
        
        FevFormProcedureField formProcedureField = (FevFormProcedureField) procedureField;
        return formProcedureField.isOnLoginFormProcedureField();
    }


    /**
     * Form-procedure check using the on-post flag; field procedures give false. The node must lie
     * under a procedure field.
     */
    public boolean isContainedInPostingProcedure()
    {
        FevProcedureField procedureField = getContainingProcedureField();
        
        if (!(procedureField instanceof FevFormProcedureField))
        {
            return false;
        }
        
        FevFormProcedureField formProcedureField = (FevFormProcedureField) procedureField;
        return formProcedureField.isOnPostFormProcedureField();
    }


    /**
     * Wrapper that treats finding no containing field of the listed types as a fatal condition;
     * after logging, it still returns whatever the lookup produced.
     */
    public FevField getContainingDefinitionOrProcedureFieldOrReportFieldOrFormRef()
    {
    	FevField containingField = getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField();
    	if (containingField == null)
    	{
    		Log.fatal("getContainingDefinitionOrProcedureFieldOrReportFieldOrFormRef expecting FevProcedureField or FevDefinitionField or FevReportField or Form Ref or StapledFileField. Found: %s", getClassName());
    	}
    	
        return containingField;
    }


    /**
     * Precedence is by field type, not by nearness: each test walks the whole chain before the
     * next type is tried. Example: a node owned by a FevFormRef whose grandparent is owned by a
     * FevDefinitionField returns the definition field. Order: definition, procedure, report,
     * export, form ref, stapled file, note; null when none match.
     */
    public FevField getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField()
    {
        if (isContainedInDefinitionField())
        {
            return getContainingDefinitionField();
        }
        
        if (isContainedInProcedureField())
        {
            return getContainingProcedureField();
        }
        
        if (isContainedInReportField())
        {
            return getContainingReportField();
        }
        if (isContainedInExportField())
        {
            return getContainingExportField();
        }
        
        if (isContainedInFormRefField())
        {
            return getContainingFormRefField();
        }
        
        if (isContainedInStapledFileField())
        {
            return getContainingStapledFileField();
        }
        
        if (isContainedInNoteField())
        {
            return getContainingNoteField();
        }
        
    	return null;
    }


    
    public boolean isBeingEdited()
    {
        return this.beingEdited;
    }


    /**
     * This implementation ignores the FevDBState argument; subclasses that override it receive the
     * state along with the flag.
     */
    public void setBeingEdited(boolean beingEdited, FevDBState dbState)
    {
        this.beingEdited = beingEdited;
    }
    
    
    public void setBeingEdited(boolean beingEdited)
    {
        this.beingEdited = beingEdited;
    }
    
    
    /**
     * Keeps at most one message per ID on the field found by the lookup above. A negative ID logs
     * a fatal message, a node outside any such field does nothing, and an ID already present
     * returns early so repeated validation does not stack duplicates.
     */
    protected void setErrorMessageAgainstField(String messageLayoutID, String messageID, int elementErrorMessageID)
    {
    	if (elementErrorMessageID < 0)
    	{
    		Log.fatal("Invalid error message ID: %d", elementErrorMessageID);
    	}
    	
    	FevField parentField = getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField();
    	if (parentField == null)
    	{
    		return;
    	}
    	
    	FevEditingMessages editingMessages = parentField.getEditingMessagesFromInstanceProperties();
		if (editingMessages.hasMessageWithGivenID(elementErrorMessageID))
		{
			return; // A message with this ID is already on the field
		}
		
    	// The message text is resolved from the layout and message IDs, with this node passed in
    	// so its proxies are replaced.
    	FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(messageLayoutID, messageID, this);
    	
    	FevTextEditingMessage textEditingMessage;
		textEditingMessage = new FevTextEditingMessage(messageText);
		textEditingMessage.setErrorMessageID(elementErrorMessageID);

		// addEditingMessage returns the collection to keep, and that result is written back into
		// the field's instance properties.
		editingMessages = editingMessages.addEditingMessage(textEditingMessage);
		parentField.putEditingMessagesIntoInstanceProperties(editingMessages);
    }
    
    
    /**
     * Rebuilds the field's messages without the given ID. If the remainder still holds an error,
     * the field is cleared and the remainder stored back. Otherwise the field is only cleared, so
     * leftover non-error messages are dropped too.
     */
    protected void removeErrorMessageFromField(int elementErrorMessageID)
    {
    	FevField parentField = getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField();
    	if (parentField == null)
    	{
    		return;
    	}
    	
    	FevEditingMessages editingMessages = parentField.getEditingMessagesFromInstanceProperties();
    	editingMessages = editingMessages.getCopyWithMessageRemoved(elementErrorMessageID);
    	
    	if (editingMessages.hasError())
    	{
    		parentField.clearEditingMessages();
    		parentField.putEditingMessagesIntoInstanceProperties(editingMessages);
    	}
    	else
    	{
    		parentField.clearEditingMessages();
    	}
    }

    
    /**
     * Spreads element-local IDs into a per-handle range: handle 7 with element ID 3 gives 7003.
     * IDs stay distinct across elements only while elementErrorMessageID lies within 0 to 999.
     */
    protected int getUniqueErrorMessageID(int elementErrorMessageID)
    {
    	return getHandle() * 1000 + elementErrorMessageID;
    }

    
    public boolean isExpanded()
    {
        return expanded;
    }

    
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    
    public void toggleExpanded()
    {
        expanded = !expanded;
    }

    
    public boolean isValid()
    {
        return valid;
    }

    
    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    
    /**
     * Default logs a fatal message; subclasses that get drawn override it.
     */
    protected void draw(FevG2D fevG2D, int x, int y)
    {
        Log.fatal("draw for parse element not implemented yet");
    }

    public abstract boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState);

    /**
     * Returns one step of a dependency trace, a usage description and the next element to follow.
     * getDependencyPath loops on it until that element is null.
     */
    public abstract FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState);

    /**
     * Asks every master form known to the local main for dbState for its elements that depend on
     * formType and fieldIndex. The results are concatenated in master-form order; the list is
     * empty when nothing depends.
     */
    public static ArrayList<FevParseElement> getDependencies(FevString formType, int fieldIndex, FevDBState dbState)
    {
        ArrayList<FevMasterFormInfo> masterFormInfoList = FevLocalMain.getLocalMain().getMasterFormInfos(dbState);
        ArrayList<FevParseElement> parseElementList = new ArrayList<FevParseElement>();

        for (FevMasterFormInfo masterFormInfo : masterFormInfoList)
        {
            FevMasterForm masterForm = masterFormInfo.getMasterForm();

            ArrayList<FevParseElement> parseElements = masterForm.getDependencies(formType, fieldIndex, dbState);
            parseElementList.addAll(parseElements);
        }

        return parseElementList;
    }

    
    /**
     * Builds one description path for each element returned by getDependencies; the instance it is
     * called on plays no part in the result.
     */
    public ArrayList<ArrayList<FevString>> getDependencyPaths(int indent, FevString formType, int fieldIndex, FevDBState dbState)
    {
        ArrayList<ArrayList<FevString>> dependencyPaths = new ArrayList<ArrayList<FevString>>();

        ArrayList<FevParseElement> dependencies = getDependencies(formType, fieldIndex, dbState);
        
        for (FevParseElement dependency : dependencies)
        {
        	ArrayList<FevString> dependencyPath = dependency.getDependencyPath(formType, fieldIndex, dbState);
        	dependencyPaths.add(dependencyPath);
        }
        
        return dependencyPaths;
    }

    
    /**
     * Follows the trace chain from this node, adding each step's usage description. The do-while
     * always records this node's own step first. Example: this yields (B, "uses X") and B yields
     * (null, "in Y"), giving ["uses X", "in Y"]. The chain has to end in a null element for the
     * loop to stop.
     */
    public ArrayList<FevString> getDependencyPath(FevString formType, int fieldIndex, FevDBState dbState)
    {
    	ArrayList<FevString> dependencyPath = new ArrayList<FevString>();
    	FevParseElement parseElement = this;
    	
    	do
    	{
        	FevParseTraceInfo parseTraceInfo = parseElement.getDependentInfo(formType, fieldIndex, dbState);
        	parseElement = parseTraceInfo.getParseElement();
        	dependencyPath.add(parseTraceInfo.getUsageDescription());
    	}
    	while (parseElement != null);
    	
    	return dependencyPath;
    }


    /**
     * Static counterpart of getDependencyPaths that keeps the full trace info objects instead of
     * just their descriptions.
     */
    public static ArrayList<ArrayList<FevParseTraceInfo>> getDependencyPathsOfTraceInfoObjects(FevString formType, int fieldIndex, FevDBState dbState)
    {
        ArrayList<ArrayList<FevParseTraceInfo>> dependencyPaths = new ArrayList<ArrayList<FevParseTraceInfo>>();

        ArrayList<FevParseElement> dependencies = getDependencies(formType, fieldIndex, dbState);
        
        for (FevParseElement dependency : dependencies)
        {
            ArrayList<FevParseTraceInfo> dependencyPath = dependency.getDependencyPathOfTraceInfoObjects(formType, fieldIndex, dbState);
        	dependencyPaths.add(dependencyPath);
        }
        
        return dependencyPaths;
    }

    
    /**
     * Same walk as getDependencyPath, storing each FevParseTraceInfo whole, so callers can reach
     * both the element and its description at every step.
     */
    public ArrayList<FevParseTraceInfo> getDependencyPathOfTraceInfoObjects(FevString formType, int fieldIndex, FevDBState dbState)
    {
    	ArrayList<FevParseTraceInfo> dependencyPath = new ArrayList<FevParseTraceInfo>();
    	FevParseElement parseElement = this;
    	
    	do
    	{
        	FevParseTraceInfo parseTraceInfo = parseElement.getDependentInfo(formType, fieldIndex, dbState);
        	parseElement = parseTraceInfo.getParseElement();
        	dependencyPath.add(parseTraceInfo);
    	}
    	while (parseElement != null);
    	
    	return dependencyPath;
    }

    
    /**
     * Default reports no translatable text. Subclasses with text override this together with
     * getSourceText, getTargetText, setTranslatedText, hasTextFor, lockTranslatedText and
     * isLocked, whose defaults below log a fatal message or report no text.
     */
    public ArrayList<FevParseElementTextPath> getPathsToTextBlockText()
    {
        return new ArrayList<FevParseElementTextPath>();
    }

    
    public ArrayList<FevParseElementTextPath> getPathsToGraphicText()
    {
        return new ArrayList<FevParseElementTextPath>();
    }


    /**
     * Empty default name for a text path.
     */
    public FevString getPathNameOfExpressionText(FevParseElementTextPath parseElementTextPath)
    {
        return FevString.EMPTY;
    }
  
    
    /**
     * Default logs a fatal message naming the class and returns null.
     */
    public FevString getSourceText(FevParseElementTextPath parseElementTextPath, FevLocale translationSourceLocale)
    {
        Log.fatal("Should not call getSourceText() on this class: %s", getClassName());
        return null;
    }
     
    
    /**
     * Default logs a fatal message naming the class and returns null.
     */
    public FevString getTargetText(FevParseElementTextPath parseElementTextPath, FevLocale targetLocale)
    {
        Log.fatal("Should not call getTargetText() on this class: %s", getClassName());
        return null;
    }

    
    /**
     * Default logs a fatal message naming the class and stores nothing.
     */
    public void setTranslatedText(FevParseElementTextPath parseElementTextPath, FevString translatedText, FevLocale targetLocale)
    {
        Log.fatal("Should not call setTranslatedText() on this class: %s", getClassName());
    }

    
    public boolean hasTextFor(FevParseElementTextPath parseElementTextPath, FevLocale locale)
    {
        return false;
    }

    
    public void lockTranslatedText(FevParseElementTextPath parseElementTextPath, FevLocale targetLocale, boolean locked)
    {
        // Default logs a fatal message and changes nothing.
        Log.fatal("Cannot call lockTranslatedTextBlockText on FevParseElement.");
    } 
    

    public boolean isLocked(FevParseElementTextPath parseElementTextPath, FevLocale targetLocale)
    {
        // Default logs a fatal message and returns false.
        Log.fatal("Cannot call lockTranslatedTextBlockText on FevParseElement.");
        return false;
    } 
    

    /**
     * Uses getOwnerField, so a node without its own field describes itself through the nearest
     * owned ancestor. Example: label "Total" on a form named "Invoice" gives "Total in Form:
     * Invoice". With no owner anywhere in the chain, the class name is returned.
     */
    public FevString getDescription()
    {
        FevField ownerField = this.getOwnerField();
        if (ownerField == null)
        {
        	return new FevString(getClassName());
        }
        FevString formName = ownerField.getMasterForm().getFormName();
        return FevString.format("%s in Form: %s", ownerField.getDisplayLabel(), formName);
    }
    

    public boolean isCompletelyDefined(FevDBState dbState)
    {
        // Default treats the element as complete; subclasses with parts that still need defining
        // override this.
        return true;
    }

    public ArrayList<FevPageNumberExpression> getPageNumberExpressions()
    {
        // Null, not an empty list, means none here; the combine helpers below skip null lists.
        return null;
    }

    public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions()
    {
        // Null means none, as with getPageNumberExpressions.
        return null;
    }
   
    
    /**
     * Skips null elements and null sublists, and keeps the result null until some element
     * contributes, so callers get null rather than an empty list when nothing is found. Example:
     * (a, null, b) where a returns null and b returns [p1, p2] gives [p1, p2]; if b also returned
     * null, the result is null.
     */
    protected static ArrayList<FevPageNumberExpression> combinePageNumberLists(FevParseElement ... elements)
    {
        ArrayList<FevPageNumberExpression> combinedList = null;
        
        for (int listIndex = 0; listIndex < elements.length; listIndex++)
        {
            if (elements[listIndex] != null)
            {
                ArrayList<FevPageNumberExpression> list = elements[listIndex].getPageNumberExpressions();
                if (list != null)
                {
                    if (combinedList == null)
                    {
                        combinedList = new ArrayList<FevPageNumberExpression>();
                    }
                    
                    combinedList.addAll(list);
                }
            }
        }
        
        return combinedList;
    }
    

    /**
     * List form of the varargs helper with the same null rules; it accepts lists of any
     * FevParseElement subtype.
     */
    protected static ArrayList<FevPageNumberExpression> combinePageNumberLists(ArrayList<? extends FevParseElement>  elements)
    {
        ArrayList<FevPageNumberExpression> combinedList = null;
        
        for (int listIndex = 0; listIndex < elements.size(); listIndex++)
        {
            if (elements.get(listIndex) != null)
            {
                ArrayList<FevPageNumberExpression> list = elements.get(listIndex).getPageNumberExpressions();
                if (list != null)
                {
                    if (combinedList == null)
                    {
                        combinedList = new ArrayList<FevPageNumberExpression>();
                    }
                    
                    combinedList.addAll(list);
                }
            }
        }
        
        return combinedList;
    }
    

    /**
     * Number-of-pages counterpart of combinePageNumberLists with the same null handling: null
     * entries and null sublists are skipped, and nothing contributed means null.
     */
    protected static ArrayList<FevNumberPagesExpression> combineNumberPagesLists(FevParseElement ... elements)
    {
        ArrayList<FevNumberPagesExpression> combinedList = null;
        
        for (int listIndex = 0; listIndex < elements.length; listIndex++)
        {
            if (elements[listIndex] != null)
            {
                ArrayList<FevNumberPagesExpression> list = elements[listIndex].getNumberPagesExpressions();
                if (list != null)
                {
                    if (combinedList == null)
                    {
                        combinedList = new ArrayList<FevNumberPagesExpression>();
                    }
                    
                    combinedList.addAll(list);
                }
            }
        }
        
        return combinedList;
    }


    /**
     * List form with the same null rules. Unlike the page-number list overload, its parameter is
     * exactly ArrayList<FevParseElement>, so a list typed with a subclass cannot be passed
     * directly.
     */
    protected static ArrayList<FevNumberPagesExpression> combineNumberPagesLists(ArrayList<FevParseElement>  elements)
    {
        ArrayList<FevNumberPagesExpression> combinedList = null;
        
        for (int listIndex = 0; listIndex < elements.size(); listIndex++)
        {
            if (elements.get(listIndex) != null)
            {
                ArrayList<FevNumberPagesExpression> list = elements.get(listIndex).getNumberPagesExpressions();
                if (list != null)
                {
                    if (combinedList == null)
                    {
                        combinedList = new ArrayList<FevNumberPagesExpression>();
                    }
                    
                    combinedList.addAll(list);
                }
            }
        }
        
        return combinedList;
    }


    abstract public void fixMasterFormVersions(long masterFormVersion);
    

    /**
     * Produces a copy placed under the given parent; copyData below is available to transfer the
     * state this class holds.
     */
    abstract public FevParseElement copy(FevParseElement parentParseElement);

    
    /**
     * Transfers handle, version, validity, expansion, edit flag and the owner field reference. The
     * parent set at construction and uniqueErrorMessageID stay as they are on this object. Because
     * ownerField is the same reference, errors raised from the copy go to the same field.
     */
    public void copyData(FevParseElement copyFrom)
    {
        this.version = copyFrom.version;
        this.handle = copyFrom.handle;
        this.valid = copyFrom.valid;
        this.expanded = copyFrom.expanded;
        this.ownerField = copyFrom.ownerField;
        this.beingEdited = copyFrom.beingEdited;
    }
    
    
    @Override
    public void read(FevInputStream in) throws FevStreamException
    {
        // Reads version and then validity, the order write emits them after the handle, and only
        // then hands the stream to readData; the handle itself is not read in this method.
        version = in.readByte();
        valid = in.readBoolean();
        readData(in);
    }

    @Override
    public void write(FevOutputStream out) throws FevStreamException
    {
        // Header order is handle, version, validity, then subclass data; anything reading this
        // output must follow the same order.
        out.writeInt(handle);
        out.writeByte(version);
        out.writeBoolean(valid);
        writeData(out);
    }
    
    /**
     * Must consume exactly what writeData produces, in the same order, or later reads fall out of
     * step.
     */
    abstract public void readData(FevInputStream in) throws FevStreamException;
    abstract public void writeData(FevOutputStream out) throws FevStreamException;
}
