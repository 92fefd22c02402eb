/*
 * Evaluates a form-stack expression on the central instance and returns the resulting form stack.
 * The local side sends the expression, then its execution context. The central side reads them
 * back in that order, attaches the request's cache to the context, and evaluates the expression in
 * processRequestOnFormeverCentral. The resulting stack is the whole reply; readReplyData rebuilds
 * it locally and getFormStack exposes it.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevListCentralRequest extends FevCentralRequest {
  private FevFormStackExpression formStackExpression;
  private FevExecutionContext executionContext;

  private FevFormStack formStack;

  public FevListCentralRequest() {
    requestHandle = 14;
  }

  public FevListCentralRequest(FevFormStackExpression formStackExpression, FevExecutionContext executionContext) {
    this();
    this.formStackExpression = formStackExpression;
    this.executionContext = executionContext;
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    // On the central side this relies on readRequestData having run first, since it supplies both
    // the expression and the context carrying the cache.
    formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);

    return OK;
  }

  @Override
  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  public FevFormStack getFormStack() {
    return formStack;
  }

  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
    // The expression must come before the context because readRequestData reads them in this
    // order.
    formStackExpression.write(out);
    executionContext.write(out);
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
    // The expression is reconstructed with null as its first argument, straight from the request
    // stream.
    formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(null, in);
    executionContext = FevExecutionContext.constructExecutionContextFromInputStream(in);

    // The cache is attached only on the receiving side, after the context has been deserialized,
    // so the evaluation in processRequestOnFormeverCentral sees it.
    setCacheIntoExecutionContext(executionContext);
  }

  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    formStack.write(out);
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    // The reply body is only the form stack, built by its static stream constructor.
    formStack = FevFormStack.constructFormStackFromInputStream(in);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("List request");
    return builder.toString();
  }
}
