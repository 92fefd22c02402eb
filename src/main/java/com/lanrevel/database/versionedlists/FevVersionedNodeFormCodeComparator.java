/*
 * Orders versioned nodes by form code as of one db state. When the member form type is
 * transformed, both codes are compared after their missing pieces are filled in from a target
 * master form fetched once in the constructor; otherwise the raw form codes are compared.
 */
package com.lanrevel.database.versionedlists;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.text.FevString;

import java.util.Comparator;

public class FevVersionedNodeFormCodeComparator implements Comparator<FevVersionedNode> {

    private FevDBState dbState;

    private FevMasterForm targetMasterForm;

    private boolean transformed=false;

    public FevVersionedNodeFormCodeComparator(FevString formType, FevDBState dbState) {
        this.dbState=dbState;
        // dbState must already be assigned here, because isIntrinsicallyNotTransformed reads the
        // field.
        transformed=!isIntrinsicallyNotTransformed(formType);
        if (transformed) {
            // Left null when not transformed; only the transformed branch of compare uses it.
            targetMasterForm = FevVersionedFormList.getTargetMasterForm(formType, dbState);
        }
    }

    private boolean isIntrinsicallyNotTransformed(FevString formType) {
        return FevCommonMain.getCommonMain().isIntrinsicallyNotTransformed(formType, dbState);
    }

    @Override
    public int compare(FevVersionedNode versionedNode1, FevVersionedNode versionedNode2) {
        if (transformed) {
            // Both codes are rebuilt on every comparison, so sorting n nodes repeats this work for
            // each comparison.
            FevString transformedFormCode1 = versionedNode1.getTransformedFormCode(targetMasterForm, dbState);
            FevString transformedFormCode2 = versionedNode2.getTransformedFormCode(targetMasterForm, dbState);
            return transformedFormCode1.compareTo(transformedFormCode2);
        }
        else {
            FevString formCode1=versionedNode1.getFormCode();
            FevString formCode2=versionedNode2.getFormCode();
            return formCode1.compareTo(formCode2);
        }
    }
}
