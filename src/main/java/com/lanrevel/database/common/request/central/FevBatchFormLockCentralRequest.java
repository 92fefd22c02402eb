/*
 * Defines a request that carries no data in either direction and does no work on central, which
 * simply returns OK. It is told apart from other requests only by its request handle; every stream
 * method is empty, so it adds no request or reply payload of its own.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevBatchFormLockCentralRequest extends FevCentralRequest
   {
   public FevBatchFormLockCentralRequest()
      {
      // Sets the handle that identifies this request type; the other requests shown use 5 and 6.
      requestHandle = 13;
      }

   @Override
   public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
      {
      // no work is done on central for this request
      return OK;
      }

   @Override
   public void processReply(FevLocalSessionForCentralService localSession)
      {
      // method intentionally empty
      }

   @Override
   public String toString()
      {
      return "Batch form lock request";
      }

   @Override
   protected void writeRequestData(FevOutputStream out) throws FevStreamException
      {
      // empty method intentional
      }

   @Override
   public void readRequestData(FevInputStream in) throws FevStreamException
      {
      // empty method intentional
      }

   @Override
   protected void writeReplyData(FevOutputStream out) throws FevStreamException
      {
      // empty method intentional
      }

   @Override
   protected void readReplyData(FevInputStream in) throws FevStreamException
      {
      // empty method intentional
      }
   }
