/*
 * Holds an ordered list of execution units with a cursor, hands them out one at a time, and
 * coordinates waiting for the system resources they need. The constructor registers this queue
 * with the resource manager, and resourceProvisioned routes each newly local resource to one of
 * two waiters. It goes into the producer-consumer queue drained by waitForQueueResources when that
 * wait is running, or otherwise to the currently active unit. getNextExecutionUnitWithSender
 * advances the cursor only when a unit's resources are all local; otherwise it starts a background
 * wait, returns a sentinel unit and later notifies the sender. Preparation and finalization run
 * for the whole queue or per unit, depending on the decrypt-all flag given at construction.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.resources.ProvisionedResourceDelegate;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.utils.ProducerConsumerQueue;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ExecutionQueue implements ProvisionedResourceDelegate {
    // Callback for the decrypt step: allQueueResourcesDecrypted is called by prepareForExecution
    // after all units have been processed, and sectionResourcesDecrypted by the three-argument
    // prepareSectionForExecution after one section.
    public static interface OnResourcesDecryptedDelegate {
        /**
         * resourceCount is summed per unit, so a resource shared by two units is counted twice.
         */
        public void allQueueResourcesDecrypted(int sectionCount, int resourceCount);
        public void sectionResourcesDecrypted(int sectionNum);
    }
    
    private boolean isDecryptAllUnitsBeforeExecution; // whether or not execution queue should be prepared for execution one unit at a time or as a whole
    private ArrayList<ExecutionUnit> inputQueue;
    @SuppressWarnings("unused")
    private ArrayList outputQueue;

    // Set by getNextExecutionUnitWithSender and jumpToSection and cleared by resetQueueCounter;
    // resourceProvisioned signals this unit when no queue-wide wait is running.
    private ExecutionUnit activeExecutionUnit; //always contains the execution unit that is currently loading / running
    
    // Cursor of the next unit to hand out; moved by getNextExecutionUnitWithSender only when a
    // unit is ready, by jumpToSection, and directly through setQueueIndex.
    private int inputQueueIndex;  //this is an index into the input queue
    @SuppressWarnings("unused")
    private int outputQueueIndex; //this is an index into the output queue

    // Set to the total unique count when waitForQueueResources starts, then to the number still
    // missing after each dequeued resource.
    private int numOfResourcesWaitedFor;
    
    private ExecutionQueueDelegate weakDelegate; 
    // Sender given to getNextExecutionUnitWithSender while a unit waits for non-local resources;
    // the background thread takes and clears it under the queue's lock before notifying.
    private ExecutionQueueDelegate delegate;
    
    private SystemResourceMgr resourceMgr;
    // Non-null only while waitForQueueResources runs; it is created and cleared under the object's
    // lock, the same lock resourceProvisioned holds, so a provisioned resource goes either here or
    // to the active unit.
    private ProducerConsumerQueue resourceQueue; //used to prepare a queue for manipulation
    
    public Semaphore getWaitingForResourcesSemphore() {
        return waitingForResourcesSemphore;
    }

    public void setWaitingForResourcesSemphore(Semaphore waitingForResourcesSemphore) {
        this.waitingForResourcesSemphore = waitingForResourcesSemphore;
    }

    private Semaphore  waitingForResourcesSemphore;
    
    public boolean getCancelOperations() {
        return cancelOperations;
    }

    public void setCancelOperations(boolean cancelOperations) {
        this.cancelOperations = cancelOperations;
    }

    // Only the constructor and the setter reset it; once cancelWaitForQueueResourcesOperation sets
    // it, a later waitForQueueResources stops before dequeuing anything until
    // setCancelOperations(false) is called.
    private boolean cancelOperations; //used to signal/flag that operation should be aborted
    
    // Shared sentinel returned by getNextExecutionUnitWithSender when the unit at the cursor still
    // waits for resources; it differs from null, which means the queue is exhausted.
    private static ExecutionUnit UnavailableUnit = new ExecutionUnit(null,0,0);
    
    public static ExecutionUnit getUnavailableUnit() {
        return UnavailableUnit;
    }

    // resourceMgr must be non-null, because this queue registers itself as its provisioning
    // delegate right away; waitForQueueResources removes that registration when it finishes.
    public ExecutionQueue( SystemResourceMgr resourceMgr, boolean isDecryptAllUnitsBeforeExecution) {
        this.isDecryptAllUnitsBeforeExecution = isDecryptAllUnitsBeforeExecution;
        this.inputQueue = new ArrayList<ExecutionUnit>();
        this.outputQueue = new ArrayList<ExecutionUnit>();

        this.activeExecutionUnit = null;
        
        this.inputQueueIndex = 0;
        this.outputQueueIndex = 0;
        
        this.setNumOfResourcesWaitedFor(0);
        
        this.resourceMgr = resourceMgr;
        this.resourceMgr.setDelegate(this);
        this.setWaitingForResourcesSemphore(null);
        
        this.resourceQueue = null;
        this.setCancelOperations(false);
        this.setIsGradeBandDownload( false );
    }

    public int  getQueueIndex() {
        return this.inputQueueIndex; 
    }

    // No bounds check; an index at or past the size makes peekAtNextExecutionUnit and
    // getNextExecutionUnitWithSender return null.
    public void  setQueueIndex( int index ) {
        this.inputQueueIndex = index;
    }

    public void addToInputQueue(ExecutionUnit eu ) {
        this.inputQueue.add(eu);
    }
    
    // Returns the unit at the cursor without moving it, or null once the cursor has passed the
    // last unit.
    public ExecutionUnit peekAtNextExecutionUnit() {
        ExecutionUnit nextEU;
        
        if ( this.inputQueueIndex < this.inputQueue.size() ) {
            Logger.log(1, "peeking execution unit at index {}", this.inputQueueIndex);
            nextEU = this.inputQueue.get( this.inputQueueIndex );
        } else { 
            nextEU = null;
        }
        
        return nextEU;
    }
    
    // Same as peekAtNextExecutionUnit but for any index; an index at or past the end of the list
    // gives null.
    public ExecutionUnit peekAtExecutionUnit( int index ) {
        ExecutionUnit nextEU;
        
        if ( index < this.inputQueue.size() ) {
            Logger.log(1, "peeking execution unit at index {}", index);
            nextEU = this.inputQueue.get( index );
        } else { 
            nextEU = null;
        }
        
        return nextEU;
    }

    // Rewinds to the first unit and forgets the active unit, so resourceProvisioned has no unit to
    // signal until the next fetch.
    public void resetQueueCounter() {
        this.activeExecutionUnit = null;
        this.inputQueueIndex = 0;
    }
    
    // Merges every unit's resource dictionary by key, keeping the first resource object seen for
    // each key; the list order follows the HashMap, not the queue order, and an empty queue yields
    // an empty list.
    public List<SystemResource> getUniqueQueueResources() {
        HashMap     uniqueResourceDict;
        List uniqueResourceList;
        
        uniqueResourceDict = new HashMap();
        
        for(ExecutionUnit eu : this.inputQueue ) {
            ArrayList<SystemResource> euResourceArray = new ArrayList<SystemResource>(eu.getResourceDictionary().values());
            for(SystemResource r : euResourceArray) {  
                    if ( uniqueResourceDict.get(r.getKey()) == null ) {
                        uniqueResourceDict.put(r.getKey(), r);
                    }
            }
        }  
        
        uniqueResourceList = new ArrayList<SystemResource>( uniqueResourceDict.values() );
        
        return uniqueResourceList;
    }

    public int getNumberOfUniqueQueueResources() {
       return this.getUniqueQueueResources().size();
    }

    // Recomputes the unique list on every call, so the count reflects each resource's local flag
    // at the moment of the call.
    public int getNumberOfLocalUniqueQueueResources() {
       int count = 0;
        
       for(SystemResource r : this.getUniqueQueueResources()) {
            if ( r.getIsLocal() ) count++;
       }
       
       
       return count;
    }

    public int getNumberOfNonLocalUniqueQueueResources() {
        int count = 0;
         
        for(SystemResource r : this.getUniqueQueueResources()) {
             if ( ! r.getIsLocal() ) count++;
        }
        
        
        return count;
    }

    
    
    // Builds one bracketed name-and-key line per unique resource and logs them all as a single
    // message.
    public void printUniqueQueueResources() {
        String uniqeResourcesString = "";
        for(SystemResource r : this.getUniqueQueueResources()) {
            uniqeResourcesString += String.format("\n[ %s  %s ]", r.getName(), r.getKey() );
        }
        
        Logger.log( 2, "\nUnique Resources:[{}]", uniqeResourcesString);
    }

    // Same as getNextExecutionUnitWithSender(null): a unit that must wait still starts its
    // background wait and returns the sentinel, but no one is notified when it finishes.
    public ExecutionUnit getNextExecutionUnit() {
        return this.getNextExecutionUnitWithSender(null);
    }
 
    
    // Sets the flag first, then pushes the manager's empty resource so that a
    // waitForQueueResources blocked in dequeue wakes up, skips the empty item and sees the flag at
    // the top of its loop.
    public void cancelWaitForQueueResourcesOperation() throws InterruptedException {
    	Logger.log(3, "cancel operation on queue issued");
    	this.setCancelOperations(true);
        // The field is copied to a local because the waiting thread sets it to null when it
        // finishes; if no wait is running, only the flag is set.
        ProducerConsumerQueue resourceQueue = this.resourceQueue;
        if ( resourceQueue != null) {
            resourceQueue.enqueue( this.resourceMgr.getEmptyResource());
            Logger.log(2, "empty resource inserted to resource queue");
        }
    }
  
    /***
    * public methods - isGradeBandDownload parameter (have added an underscore infront of it)
    */

    public void _waitForQueueResources( boolean isGradeBandDownload ) throws InterruptedException {
       	// The grade-band flag decides which progress message is logged and whether
       	// endResourceProgressIndicator tells the download delegate that the download ended.
       	this.setIsGradeBandDownload(isGradeBandDownload);
       	
       	this.waitForQueueResources();
    }
    
    /* Wait for queue resources 
     * 
     * There is a race condition in this method.  Multiple threads can enter it and cause this method to run in parallel
     * this breaks everything.
     * 
     * Should be called only once
     */
    
    public void waitForQueueResources() throws InterruptedException {
        // Blocks until every unique resource of the queue has passed through resourceQueue, or
        // until cancellation is requested. Local resources are enqueued up front, so they are
        // consumed at once; missing ones arrive later through resourceProvisioned. Example: 5
        // unique resources with 3 local give progress 1/5, 2/5 and 3/5 immediately, then 4/5 and
        // 5/5 as the other two are provisioned.
        Stopwatch s = new Stopwatch();
        HashMap     uniqueQueueResourcesDict;
        HashMap     resourcesToWaitForDict;
        int         queueResourceCount;
        int         i;
        
        s.start();
        
        
        uniqueQueueResourcesDict = new HashMap();

        
        synchronized(this) {
            // The queue is created inside the lock before any local resource is enqueued, so a
            // resource provisioned during this setup waits for the lock and then lands in this
            // queue instead of going to the active unit.
            this.resourceQueue = new ProducerConsumerQueue();
            // Get list of unique resources            
            for(i=0; i < this.inputQueue.size(); i++ ) {
                ExecutionUnit eu = inputQueue.get(i);
                ArrayList<SystemResource> euResourceArray = new ArrayList<SystemResource>(eu.getResourceDictionary().values());
                for(SystemResource r : euResourceArray) {  
                        // Keys identify a resource across units; the first resource object seen
                        // for a key is the one kept.
                        if ( uniqueQueueResourcesDict.get(r.getKey()) == null ) {
                            uniqueQueueResourcesDict.put(r.getKey(), r);
                            Logger.log( 2, "{} resource added to uniqueResourceDict {}", r.getKey(), r.getName());
                        } else {
                        	Logger.log( 4, "{} resource already in uniqueResourceDict", r.getKey());
                        }
                }
            }
            
            // A copy that shrinks as resources arrive, while uniqueQueueResourcesDict stays whole
            // to filter out resources no unit in this queue needs.
            resourcesToWaitForDict = new HashMap(uniqueQueueResourcesDict) ; 
            
            queueResourceCount = 0;
            int queueLocalResourceCount = 0;
            int nonLocalResourceCount = 0;
            
            for(SystemResource r : new ArrayList<SystemResource>( uniqueQueueResourcesDict.values() )) { 
                queueResourceCount++;
                Logger.log( 2, "{} resource ({}) examined", queueResourceCount , r.getKey() );
            
                if (r.getIsLocal() == true ) {
                    queueLocalResourceCount++;
                    Logger.log( 2, "{} resource ({}) is local and added to resourceQueue", queueLocalResourceCount,  r.getKey() );
                    // Local resources go through the same dequeue loop as provisioned ones, so
                    // they are counted as arrived and progress starts from them.
                    this.resourceQueue.enqueue(r); //add the local resource onto the queue
                }else {
                    nonLocalResourceCount++;
                    Logger.log( 5, "{} resource ({}) is missing", nonLocalResourceCount, r.getKey() );
                }
            }       
        } //exiting synchronized section
            
        //this is the total resource count, only the count, not the list of resources
        this.setNumOfResourcesWaitedFor( queueResourceCount );

            
        // A queue with no resources skips the loop, but the progress end and the cleanup below
        // still run.
        while ( ! resourcesToWaitForDict.isEmpty() )  { 
            
               // check for the "abort" / "cancel operations" flag
               if ( this.getCancelOperations() ) {
                   Logger.log(3, "received cancel request ... aborting building the queue");
                   // Leaves with resources still missing; the progress end and cleanup below still
                   // run.
                   break; // for ... received a cancel operations request
               } 
                // dequeue next resource
                SystemResource r = (SystemResource) this.resourceQueue.dequeue();
                
                Logger.log( 1, "dequeuing resource #:{}", r.getKey() );
                
                // Empty resources come from cancelWaitForQueueResourcesOperation and serve only to
                // wake the blocking dequeue.
                if ( r == null || r.getIsEmpty() ) {
                    Logger.log( 4, "received nil/empty resource, ignoring" );
                    continue;
                }
                
                // The manager may provision resources for other work; those are passed over and
                // the wait goes on.
                if ( uniqueQueueResourcesDict.get( r.getKey() ) == null ) {
                    Logger.log( 4, "received resource that queue does not wait for {}, ... continue waiting", r.toString());
                    continue;
                }
                
                // remove resource from the list of resources to wait for                
                resourcesToWaitForDict.remove(r.getKey());
                
                // A second arrival of a key already removed leaves the size unchanged, so the same
                // progress value is reported again.
                numOfResourcesWaitedFor = resourcesToWaitForDict.size();
                
                if ( numOfResourcesWaitedFor <= 1 ) {
                    Logger.log( 1, "done dequeuing resource:{} waiting for:{}", r.getKey(), resourcesToWaitForDict);
                }
                
                // Arrived so far: with 5 in total and 2 still missing, i is 3.
                i = queueResourceCount - numOfResourcesWaitedFor; //this is the count of resources available so far
                Logger.log( 2, "{}. resource:{} is local, waiting for {} other resources", i, r.getName(), numOfResourcesWaitedFor);
                
                this.updateResourceProgressIndicatorWithResource_outOfCount(i, queueResourceCount);
                
                Logger.log( 1, " returned from update" );
            }
            
            this.endResourceProgressIndicator();
            
            s.stop();
            Logger.log(1, "all resources local, waited {}", s.getRuntimeInString() );
            
            synchronized(this) {
                Logger.log(5, "");
                // Clearing the queue under the lock switches resourceProvisioned back to
                // signalling the active unit, and the next line undoes the delegate registration
                // made in the constructor.
                this.resourceQueue = null; //make sure we zero it out !!!
                this.resourceMgr.setDelegate(null); //removing the delegate !!!!
            }
    }
    

    // Asks the manager to hold each unique resource under providedFrom; a false result or an
    // IOException for one resource makes the result false but does not stop the others from being
    // held.
    public boolean holdUniqueueResources( String providedFrom ) {
        boolean isHeld;
        
        isHeld = true;
        
        for(SystemResource r : this.getUniqueQueueResources()) { 
            try {
                if ( ! resourceMgr.holdResource(r, providedFrom) ) {
                    isHeld = false;
                }
            } catch (IOException e) {
                Logger.log( 5, "resource of key:{} could not be successfully released, marking folder:{} ... exception:", r.getKey(), providedFrom, e );
                isHeld = false;
            }
        }
        
        return isHeld;
        
    } 
    
    // Releases in one manager call everything marked with the folder; an IOException is logged and
    // reported as false.
    public boolean releaseUniqueueResources( String withFolder ) {
        boolean wasReleased;
        
        wasReleased = false;
        
        try {
            wasReleased = resourceMgr.releaseAllResources(withFolder);
        } catch (IOException e) {
            Logger.log( 5, "resources marked in folder:{} could not be successfully released ... exception:", withFolder, e );
        }
            
        
        return wasReleased;
        
    }
    
    // Prepares the whole queue in order: each unit's resources get their in-use count raised, then
    // the unit prepares itself with unitDelegate. If TestMgr has no current test when a unit comes
    // up, it returns at once without calling delegate.
    public boolean prepareForExecution( OnResourcesDecryptedDelegate delegate, ExecutionUnit.OnResourcesDecryptedDelegate unitDelegate ) { 
    	Logger.log( 2, "preparing execution queue for execution");


        boolean prepareSuccess = true;
        int sectionCount = this.inputQueue.size();
        int resourceCount = 0;

        
        for(int i=0; i < this.inputQueue.size(); i++ ) {

            if ( TestMgr.getInstance().getCurrentTest() == null ) {
                return prepareSuccess;
            }
            
            ExecutionUnit eu = inputQueue.get(i);
            
            // Every resource of every unit is marked, so a resource shared by two units has its
            // in-use count raised twice.
            for(SystemResource res : eu.getResourceDictionary().values())
            {
            	resourceCount++;
                res.incInUseCnt();
            }

            prepareSuccess = eu.prepareForExecution( unitDelegate );
            
            if ( prepareSuccess == false) { 
            	Logger.log( 5, "execution queue could not be prepared for execution");
            }
            
        }
        
        if( delegate != null ) {
        	delegate.allQueueResourcesDecrypted(sectionCount, resourceCount);
        }

       Logger.log( 2, "preparation of execution queue for execution completed");

        return prepareSuccess;
    }
    
    // The queue-level delegate is told the section finished even when preparation failed or no
    // unit has that section number.
    public boolean prepareSectionForExecution( int sectionNum, ExecutionQueue.OnResourcesDecryptedDelegate delegate, ExecutionUnit.OnResourcesDecryptedDelegate unitDelegate) {
    	boolean prepareSuccess = prepareSectionForExecution(sectionNum, unitDelegate);
    	if( delegate != null ) {
    		Logger.log(2, "signalling the completion of the decryption process");
    		delegate.sectionResourcesDecrypted(sectionNum);
    	}
    	return prepareSuccess;
    }
    
    // Null here selects the private overload, so no unit-level delegate is used.
    public boolean prepareSectionForExecution( int sectionNum ) { 
    	return this.prepareSectionForExecution(sectionNum, null);
    }
    
    // Finds the first unit with the section number, then takes consecutive units until one has
    // sectionNum+1 or the list ends. Example: sections 1,1,2,2,3 with sectionNum 2 take indices 2
    // and 3. Returns false if no unit has the section, otherwise false if any taken unit fails to
    // prepare.
    private boolean prepareSectionForExecution( int sectionNum, ExecutionUnit.OnResourcesDecryptedDelegate delegate) {
    	List<ExecutionUnit> sectionUnits = new ArrayList<ExecutionUnit>();
    	int i = 0;
    	boolean prepareSuccess = true;
    	boolean sectionExists = false;
    	
    	/* Check if the section exists */
    	for(int k=0; k < inputQueue.size(); k++) {
            ExecutionUnit eu = inputQueue.get(k);
            if(eu.getSectionNum() == sectionNum) {
            	sectionExists = true;
            	i = k;
            	break;
            }
    	}
    	
    	if(!sectionExists) {
    		return false;
    	}
    	
    	/* Now get all execution units of this section */
    	while(inputQueue.get(i).getSectionNum() != sectionNum+1) {
    		sectionUnits.add(inputQueue.get(i));
    		i++;
    		if(i == this.inputQueue.size()) {
    			/* If we reached the end of the execution queue then make sure we exit */
    			break;
    		}
    	}

    	
    	/*  Increment all resources accordingly */
    	for(ExecutionUnit eu : sectionUnits) {
            // In-use counts are raised for every unit of the section before any unit prepares.
            ArrayList<SystemResource> euResourceArray = new ArrayList<SystemResource>(eu.getResourceDictionary().values());
            for(SystemResource r : euResourceArray) {
            	r.incInUseCnt();
            }
    	}        
        
        /* Prepare execution units for execution */
        for(ExecutionUnit eu : sectionUnits) {
        	Logger.log(1, "Looking at execution unit with index num:{}", i);
        	if(eu.prepareForExecution(delegate) == false) prepareSuccess = false;
        }
        
    	return prepareSuccess;
    }
    
    // In decrypt-all mode this does nothing and returns true, because the units were prepared up
    // front with the whole queue.
    public boolean prepareForExecution( ExecutionUnit eu ) {
        boolean prepareSuccess = true;
        
        if ( ! this.isDecryptAllUnitsBeforeExecution) {
            Logger.log( 2, "preparing execution unit");

            prepareSuccess = eu.prepareForExecution( );
        }
        
        return prepareSuccess;
    }
    
    // Mirrors prepareForExecution(ExecutionUnit): a unit is finalized here only when units are not
    // decrypted all at once; otherwise finalizeAfterExecution() covers the whole queue.
    public boolean finalizeAfterExecution( ExecutionUnit eu ) {
        boolean finalizeSuccess = true;
        
        if ( ! this.isDecryptAllUnitsBeforeExecution) {
            Logger.log(2, "finalizing execution unit");
            finalizeSuccess = eu.finalizeAfterExecution();
        }
        
        return finalizeSuccess;
    }
    
    // Asks the manager to release each unique resource's content once, even when several units
    // share it.
    public boolean releaseQueueResourcesContent() {
        
        List<SystemResource>        resourcesToRelease;

        resourcesToRelease = this.getUniqueQueueResources();
        
        Logger.log( 2, "releasing content of {} resources in execution queue", resourcesToRelease.size());
        
        for( SystemResource r : resourcesToRelease) {
            resourceMgr.releaseResourceContent(r);
        }
        
        return true;
     }
    
    
    // Finalizes each unit only in decrypt-all mode; the content release below runs in either mode
    // when ExecutionDetour asks for it.
    public boolean finalizeAfterExecution( ) {
        boolean finalizeSuccess = true;
        
        if (  this.isDecryptAllUnitsBeforeExecution) {
            Logger.log(2, "finalizing execution queue");
            for( int i=0; i < this.inputQueue.size(); i++ ) {
                finalizeSuccess = this.inputQueue.get(i).finalizeAfterExecution();
    
                if ( finalizeSuccess == false) {
                    Logger.log( 5, "execution queue could not be finalized");
                }
                
            }

            Logger.log( 2, "finalization of execution queue completed");
        }
        
        
        if ( ExecutionDetour.isRemoveTestContentAfterExecution() ) {
            Logger.log(2, "releasing queue resources content after execution");
            if ( ! this.releaseQueueResourcesContent() ) {
                finalizeSuccess = false;
            }
            Logger.log(3, "queue resources content released");
        }
        
        return finalizeSuccess;
    }

    // i is the number of resources arrived so far and queueResourceCount the total; both branches
    // pass them unchanged to the same download delegate and differ only in the log message.
    public void updateResourceProgressIndicatorWithResource_outOfCount( int i, int queueResourceCount ) {
        if ( getIsGradeBandDownload() ) {
            Logger.log(2, "Updating grade band download progress for resource {} of {}", i+1, queueResourceCount);
            if ( this.getDownloadDelegate() != null ) {
                this.getDownloadDelegate().updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(i, queueResourceCount);
            }
        }else {
            Logger.log(2, "Updating test download progress for resource {} of {}", i+1, queueResourceCount);
            if ( this.getDownloadDelegate() != null ) {
                this.getDownloadDelegate().updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(i, queueResourceCount);
            }
        }
    }

    // Only grade-band downloads report an end to the download delegate.
    public void endResourceProgressIndicator() {
    	if ( getIsGradeBandDownload() ) {
            if ( this.getDownloadDelegate() != null ) { 
                this.getDownloadDelegate().notifyOfDownloadEnd();
            }
            
           
        }
        
        if ( ExecutionDetour.isShowDownloadProgressIndicator() ) {
        }
    	
    }
    
    public int getExecutionQueueSize() {
        return this.inputQueue.size();
    }
     
    // Works under the object's lock and moves the cursor past the unit only when it has no
    // non-local resources. Otherwise the cursor stays, the sender is stored, a thread waits for
    // the unit's resources and then notifies the sender, and the sentinel is returned, so a later
    // call looks at the same unit again. Null means the cursor has passed the last unit.
    public ExecutionUnit getNextExecutionUnitWithSender( ExecutionQueueDelegate sender ) {
        
        ExecutionUnit nextEU;
        int           numberOfUniqueNonLocalResources;
        
        synchronized (this) {
            
            if ( this.inputQueueIndex < this.inputQueue.size() ) {
                LoggerContext.setCurrentLogContext();
                Logger.log(2, "fetching execution unit at index {}", this.inputQueueIndex);
                
                nextEU = this.inputQueue.get( this.inputQueueIndex );
                // The final copy lets the background thread keep the unit fetched now, even if the
                // active unit changes before the thread runs.
                final ExecutionUnit fetchedExecUnit = this.inputQueue.get( this.inputQueueIndex );
                this.activeExecutionUnit = fetchedExecUnit;
            
                numberOfUniqueNonLocalResources = this.activeExecutionUnit.getNumberOfUniqueNonLocalResources();
                Logger.log(2, "Got Local Resources {}", this.inputQueueIndex);
                
                if ( numberOfUniqueNonLocalResources > 0 ) {
                    this.delegate = sender;
                    
                    Logger.log( 2, "will wait for {} non-local resources", numberOfUniqueNonLocalResources);
                    // wait for the missing resources in the background and notify the sender when the unit is loaded
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LoggerContext.setCurrentLogContext();
                                        // An interrupt ends the wait early and is swallowed; the
                                        // stored sender is still notified.
                                        fetchedExecUnit.waitForResourcesLocal();
                                    } catch (InterruptedException e) {
                                    }
                                    ExecutionQueueDelegate finishedDelegate;
                                    synchronized (ExecutionQueue.this) {
                                        finishedDelegate = ExecutionQueue.this.delegate;
                                        // Cleared before notifying, so a later finishing thread does
                                        // not notify the same sender again.
                                        ExecutionQueue.this.delegate = null;
                                    }
                                    if ( finishedDelegate != null ) {
                                        finishedDelegate.executionUnitDidFinishLoading(
                                                fetchedExecUnit
                                                );
                                    }
                                }
                            }
                            ).start();
                    nextEU = ExecutionQueue.getUnavailableUnit();
                } else {
                    this.inputQueueIndex++;
                }
            } else {
                nextEU = null;
            }
        }
        
        return nextEU;
    }

    
    // Marks the resource local first, then hands it to whichever waiter exists: the queue-wide
    // wait if resourceQueue is set, otherwise the active unit; with neither, only the local flag
    // changes.
    @Override
    public void resourceProvisioned(SystemResource r) {
        /*
         * Note : do not call any blocking methods in this method.
         * need to execute quickly
         * 
         */
        
        synchronized (this) {
            r.setIsLocal(true);
    
            if ( this.resourceQueue  != null ) {
            	Logger.log( 2, "resource queue waiting for the provisioned resource:{}", r.getName());
                try {
                	this.resourceQueue.enqueue(r);
                } catch (InterruptedException e) {
                	Logger.log( 5, "interrupted exception:{}", e.getMessage());
                	Logger.log( 3, "ignoring the 'interrupted' exception");
                }
            } else if ( this.activeExecutionUnit != null ) {
            	Logger.log(1, "active execution unit:{} waiting for resource:{} ... signalling", this.activeExecutionUnit, r.getName() );
                this.activeExecutionUnit.signalResourceLocal(r);
            } else {
            	Logger.log( 2, "no one waiting for resource:{}", r.getName() );
            }
         
        } //synchronized 
    }
    
    // Returns the unit last fetched or skipped, which may still be waiting for resources, or null
    // after a reset.
    public ExecutionUnit checkCurrentExecutionUnit() {
    	return this.activeExecutionUnit;
    }

    // Jump to the first unit of the given section
    public void jumpToSection(int sectionNum) {
    	
    	// Moves the cursor to the first unit whose section number is at least sectionNum. Example:
    	// sections 1,1,2,3 with sectionNum 2 stop at index 2, while sectionNum 5 walks past the
    	// end and rewinds to index 0.
    	this.resetQueueCounter();
    	
    	while(this.peekAtNextExecutionUnit().getSectionNum() < sectionNum) {
        	// Skipped units do not run, so they are passed without waiting for their resources.
        	this.activeExecutionUnit = this.inputQueue.get(this.inputQueueIndex++);
        	if (this.peekAtNextExecutionUnit() == null) {
        		/* If we reached the end, we make sure we reset the queue */
        		this.resetQueueCounter();
        		break;
        	}
    	}
    	Logger.log(2, "Ok I should be in the right position now");
    }

    // Receives the progress counts during waitForQueueResources and, for grade-band downloads, the
    // end notice.
    private ExecutionQueueResourceDownloadDelegate downloadDelegate;
    
    public ExecutionQueueResourceDownloadDelegate getDownloadDelegate() {
        return downloadDelegate;
    }

    public void setDownloadDelegate(
            ExecutionQueueResourceDownloadDelegate downloadDelegate) {
        this.downloadDelegate = downloadDelegate;
    }

    // Set by _waitForQueueResources; the constructor starts it as false.
    private boolean isGradeBandDownload;
    
    public boolean getIsGradeBandDownload() {
        return isGradeBandDownload;
    }

    public void setIsGradeBandDownload(boolean isGradeBandDownload) {
        this.isGradeBandDownload = isGradeBandDownload;
    }

    public int getNumOfResourcesWaitedFor() {
		return numOfResourcesWaitedFor;
	}

	public void setNumOfResourcesWaitedFor(int numOfResourcesWaitedFor) {
		this.numOfResourcesWaitedFor = numOfResourcesWaitedFor;
	}

	// Each unit's toString goes on its own line inside the brackets.
	@Override
	public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String s:this.toArrayString()) {
            stringBuilder.append(s);
            stringBuilder.append("\n");
        }
        return String.format("ExecutionQueue with queue:[%s]", stringBuilder.toString());
    }
    
    public ArrayList<String> toArrayString() {
        ArrayList<String> units = new ArrayList<String>();
        for(ExecutionUnit unit : this.inputQueue) {
            units.add(unit.toString());
        }
        return units;
    }
}
