/*
 * Checked exception thrown by the loader's abort check to unwind a load cycle once abort has been
 * called.
 */
package com.g1.cdq.platform.datamanager.loader;

public class LoadAbortedException extends Exception
   {
   public LoadAbortedException()
      {
      }

   public LoadAbortedException(String message)
      {
      super(message);
      }

   public LoadAbortedException(Throwable cause)
      {
      super(cause);
      }

   public LoadAbortedException(String message, Throwable cause)
      {
      super(message, cause);
      }
   }
