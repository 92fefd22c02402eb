/*
 * Unchecked exception built either from a message text or from a FevReferenceException, whose
 * toString becomes the message. It can also render itself as a FevString.
 */
package com.lanrevel.fevparser;

import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevString;

//*****************************************************
//***Class FevProcedureExecutionException
//*****************************************************
public class FevProcedureExecutionException extends RuntimeException implements FevStringable {

    /**
     * Null when the exception was built from a message text.
     */
    private FevReferenceException carriedReferenceException;

    //******Constructor******
    //********************************
    public FevProcedureExecutionException(FevString errorMessage) {
        super(errorMessage.toString());
    }

    public FevProcedureExecutionException(FevReferenceException carriedReferenceException) {
        super(carriedReferenceException.toString());
        this.carriedReferenceException = carriedReferenceException;
    }

    //******GetValue/set******
    //********************************
    public FevReferenceException getCarriedReferenceException() {
        return this.carriedReferenceException;
    }

    //******FevStringable methods******
    //********************************
    public FevString toFevString() {

        // Uses Throwable.toString, which gives the class name and, when a message exists, a colon
        // followed by the message.
        return new FevString(this.toString());

    }

}
//***End of class FevProcedureExecutionException
//*****************************************************
