/*
 * A TimerTask that runs one load cycle of the given loader each time the timer fires it.
 */
package com.g1.cdq.platform.datamanager.loader;

import java.util.TimerTask;

public class DataLoaderTask extends TimerTask
   {
   private IDataLoader _dataLoader;
   
   public DataLoaderTask(IDataLoader dataLoader)
      {
      _dataLoader = dataLoader;
      }
   
   @Override
   public void run()
      {
      _dataLoader.load();
      }
   }
