/*
 * Base class for one stage of a threaded report pipeline. Each stage reads messages from its own
 * input pipe, handles them, and passes them on to the input pipe of the next stage. The
 * constructor links a stage to the next stage's input, so stages have to be built from the last
 * one backwards. run loops over incoming messages and dispatches each by type through
 * processMessage to handler hooks that subclasses override. An exception does not stop the thread:
 * it reports an error through the generator's report statement, and the stage then waits for a
 * terminate message.
 */
package com.lanrevel.report.generator;

import com.lanrevel.fevparser.FevProcedureExecutionException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public abstract class FevAbstractReportStage extends FevObject implements Runnable {

    /**
     * Input pipe owned by this stage. It is created here and exposed through getReportPipeIn so
     * the previous stage can write to it.
     */
    protected FevReportPipe rpIn;
    /**
     * Output pipe, which is the next stage's input pipe. It is null for the last stage, which is
     * why every forward checks for null.
     */
    protected FevReportPipe rpOut;
    protected FevString stageName;
    protected FevReportGenerator mainSection;

    public FevAbstractReportStage(FevReportGenerator mainSection, FevAbstractReportStage nextStage) {
        this.mainSection = mainSection;
        rpIn = new FevReportPipe();
        if (nextStage != null) {
            rpOut = nextStage.getReportPipeIn();
        }
    }

    public FevReportPipe getReportPipeIn() {
        return rpIn;
    }

    public FevReportPipe getReportPipeOut() {
        return rpOut;
    }

    public FevString getStageName() {
        return stageName;
    }

    public void setStageName(FevString stageName) {
        this.stageName = stageName;
    }

    /**
     * The loop stops when processMessage returns true, which happens only for an end (2) or
     * terminate (100) message. Once an exception is caught, errorCondition stays set and every
     * message except a terminate is dropped. The terminate is still processed, so it is forwarded
     * and later stages stop too. Example: an exception on a data message sends 2 to the report
     * statement, a following end message is ignored, and the stage exits only on terminate.
     */
    public void run() {
        FevReportPipe.Message message;
        boolean finished = false;
        boolean errorCondition = false;

        while (!finished) {

            message = rpIn.get();
            try {
                if (!errorCondition) {
                    finished = processMessage(message);
                } else {
                    // After an error only a terminate message is handled.
                    if (message.messageType == 100) {
                        processMessage(message);
                        return;
                    }
                }
            } catch (FevReportException rpe) {
                Log.infoInterest("Report exception thrown in %s: %s", getClassName(), rpe);
                errorCondition = true;
                // set reportSignal to error
                mainSection.getReportStatement().sendControlInteger(2);
            } catch (FevProcedureExecutionException rpe) {
                Log.infoInterest("Procedure execution exception thrown in %s: %s", getClassName(), rpe);
                errorCondition = true;
                // set reportSignal to error
                mainSection.getReportStatement().sendControlInteger(2);
            } catch (Exception e) {
                Log.infoInterest("Exception thrown in %s: %s", getClassName(), e);
                errorCondition = true;
                // set reportSignal to error
                mainSection.getReportStatement().sendControlInteger(2);
            } catch (OutOfMemoryError ome) {
                Log.infoInterest("Out of memory thrown in %s", getClassName());
                errorCondition = true;
                // OutOfMemoryError is an Error rather than an Exception, so it needs its own
                // catch. It sends 3 instead of 2.
                mainSection.getReportStatement().sendControlInteger(3);
            }
        }

    }

    /**
     * Only start, end and terminate messages are forwarded here. Data (1) is left to
     * handleDataMessage, and types 3, 5, 6, 7 and 8 are forwarded by their default handlers. A
     * subclass that overrides one of those must forward the message itself if later stages need
     * it.
     */
    protected boolean processMessage(FevReportPipe.Message message) {
        Object obj;
        FevReportInfo reportInfo;
        boolean finished = false;

        switch (message.messageType) {
            case 0:
                obj = message.messageObject;
                // The start message's payload must be a FevReportInfo. Anything else throws a
                // ClassCastException, which run treats as an error.
                reportInfo = (FevReportInfo) obj;
                handleStartMessage(reportInfo);
                if (rpOut != null) {
                    rpOut.put(message);
                }
                break;
            case 2:
                handleEndMessage(message);
                if (rpOut != null) {
                    rpOut.put(message);
                }
                finished = true;
                break;
            case 100:
                handleTerminateMessage(message);
                if (rpOut != null) {
                    rpOut.put(message);
                }

                finished = true;
                Log.info("" + stageName + " terminating.");
                break;
            case 1:
                handleDataMessage(message);
                break;
            case 3:
                handlePageHeadersFootersInfo(message);
                break;
            case 8:
                handlePageBreakMessage(message);
                break;
            case 5:
                handleStartSectionMessage(message);
                break;
            case 6:
                handleEndSectionMessage(message);
                break;
            case 7:
                handleOriginalBlockMessage(message);
                break;
            default:
                Log.fatal("Unknown message type " + message.messageType);
                break;
        }
        return finished;
    }

    protected abstract void handleStartMessage(FevReportInfo reportInfo);

    protected void handleEndMessage(FevReportPipe.Message message) {
    }

    protected void handleTerminateMessage(FevReportPipe.Message message) {
    }

    /**
     * processMessage does not forward data messages, so an implementation must send whatever
     * output it produces to rpOut itself.
     */
    protected abstract void handleDataMessage(FevReportPipe.Message message);

    protected void handlePageHeadersFootersInfo(FevReportPipe.Message message) {
        if (rpOut != null) {
            rpOut.put(message);
        }
    }

    protected void handlePageFooterMessage(FevReportPipe.Message message) {
        if (rpOut != null) {
            rpOut.put(message);
        }
    }

    protected void handlePageBreakMessage(FevReportPipe.Message message) {
        if (rpOut != null) {
            rpOut.put(message);
        }
    }

    protected void handleStartSectionMessage(FevReportPipe.Message message) {
        if (rpOut != null) {
            rpOut.put(message);
        }
    }

    protected void handleEndSectionMessage(FevReportPipe.Message message) {
        if (rpOut != null) {
            rpOut.put(message);
        }
    }

    protected void handleOriginalBlockMessage(FevReportPipe.Message message) {
        if (rpOut != null) {
            rpOut.put(message);
        }
    }

}
