/*
 * Starts a load cycle with load and asks a running cycle to stop with abort.
 */
package com.g1.cdq.platform.datamanager.loader;

public interface IDataLoader
   {
   void abort();
   void load();
   }
