/*
 * Checked exception for failures in finding or writing bundles; the four constructors only pass
 * the message and cause on to Exception.
 */
package com.g1.cdq.platform.datamanager.loader;

public class BundleHandlerException extends Exception
   {
   public BundleHandlerException()
      {
      }

   public BundleHandlerException(String message)
      {
      super(message);
      }

   public BundleHandlerException(Throwable cause)
      {
      super(cause);
      }

   public BundleHandlerException(String message, Throwable cause)
      {
      super(message, cause);
      }
   }
