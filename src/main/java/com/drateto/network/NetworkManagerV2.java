/*
 * Runs HttpV2 GET and HttpV3 POST requests on one shared thread pool. send() wraps a package in
 * the matching Runnable and passes it to execute().
 */
package com.drateto.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkManagerV2
{
	private NetworkManagerV2()
	{
		
	}
	
	private static int CORE_POOL_SIZE = 5;  
    private  static  int  MAX_POOL_SIZE =  50 ;  
    private  static  int  KEEP_ALIVE_TIME =  10000 ;  
    private  static BlockingQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();  
    
    private static  ThreadFactory threadFactory = new ThreadFactory() 
    {  
         private  final AtomicInteger threadNumber = new AtomicInteger();  
          
         public Thread newThread(Runnable r) 
         {   
              return new Thread(r, "myThreadPool thread:" + threadNumber.getAndIncrement());   
         }   
    };  
    /**
     * The SynchronousQueue holds no tasks, so each one goes to an idle thread or a new thread, up
     * to 50. With 50 busy, execute() throws RejectedExecutionException, as it also does after
     * shutdown(). Threads beyond 5 end after 10 seconds idle.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, workQueue, threadFactory);  
      
    
    public static void execute(Runnable runnable)
	{
    	threadPool.execute(runnable);
	}
    
    public static void send(MyPackage myPackage)
    {
    	execute(new HttpV2(myPackage));
   	}
    
    public static void send(PostPackage postPackage)
    {
    	execute(new HttpV3(postPackage));
   	}
    
    public static void shutdown()
    {
    	threadPool.shutdown();
    }
}
