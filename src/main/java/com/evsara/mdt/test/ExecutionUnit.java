/*
 * Groups one test item with the system resources it needs, keyed by string, and coordinates when
 * those resources are ready. Resources are registered with addResource_withKey, and the unique
 * lists and counts are rebuilt from the dictionary on each call, removing duplicates by each
 * resource's own key. One thread can block in waitForResourcesLocal until other threads report
 * every non-local resource through signalResourceLocal; both methods use the same lock and
 * condition. prepareForExecution and finalizeAfterExecution walk the resources in turn under the
 * object's monitor. The delegate-taking variants also report the section number and sequence id to
 * an OnResourcesDecryptedDelegate.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.SystemResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExecutionUnit 
{

    /**
     * Set to the dictionary size after each addResource_withKey, but the setter can overwrite it
     * independently.
     */
    private int resourceCnt;
    /**
     * Only read and written through its accessors here; it is logged next to resourceCnt whenever
     * a resource is added.
     */
    private int provisionedResourceCnt;
    private int numOfItems;
    private int numOfQuestions;
    private int sectionNum;

    private int sequenceId;
    private int sectionId;
    private Object testItem;
    private HashMap<String, SystemResource> resourceDictionary;

    /**
     * The lock guards nonlocalResources and the condition that waitForResourcesLocal awaits and
     * signalResourceLocal signals.
     */
    private Lock conditionLock;
    private Condition nonlocalResourcesCondition;
    private ArrayList<SystemResource> nonlocalResources;

    /**
     * Receives the section number and the sequence id after preparation has run; the two
     * delegate-taking methods differ in when they call it.
     */
    public interface OnResourcesDecryptedDelegate
    {
         void executionUnitResourcesDecrypted(int sectionNum, int sequence);
    }

    public int getProvisionedResourceCnt() {
        return provisionedResourceCnt;
    }

    public void setProvisionedResourceCnt(int provisionedResourceCnt) {
        this.provisionedResourceCnt = provisionedResourceCnt;
    }

    public int getResourceCnt() {
        return resourceCnt;
    }

    public void setResourceCnt(int resourceCnt) {
        this.resourceCnt = resourceCnt;
    }

    /**
     * sectionSeq becomes sectionId; sectionNum is a separate value that stays 0 until
     * setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions is called.
     */
    public ExecutionUnit(Object item, int sectionSeq, int sequence)
    {
        sequenceId = sequence;
        sectionId = sectionSeq;
        testItem = item;
        resourceCnt = 0;

        //Initialize condition variable.
        conditionLock = new ReentrantLock();
        nonlocalResourcesCondition = conditionLock.newCondition();
        nonlocalResources = new ArrayList<SystemResource>();

        resourceDictionary = new HashMap<String, SystemResource>();
    }

    public int sequenceId()
    {
        return sequenceId;
    }

    public Object getTestItem()
    {
        return testItem;
    }

    public int getSectionId()
    {
        return sectionId;
    }

    /**
     * Putting an existing key replaces the earlier resource, so the count does not grow: adding
     * under "a", then "b", then "a" again leaves resourceCnt at 2.
     */
    public  void addResource_withKey(SystemResource resource, String key)
    {
        resourceDictionary.put(key, resource);
        resourceCnt = resourceDictionary.size();
        Logger.log(2, "resource under key {} added, number of resources:{}, " +
                "number of provisioned resources:{}", key, getResourceCnt(), getProvisionedResourceCnt());
    }

    /**
     * Removes duplicates by resource.getKey(), not by dictionary key, so two dictionary entries
     * whose resources share a getKey() yield one. Which of them is kept depends on HashMap
     * iteration order. The result is a new list, and it is empty when the dictionary is empty.
     */
    public List<SystemResource> getUniqueResources()
    {
        HashMap<String,SystemResource> uniqueResourceMap = new HashMap<String, SystemResource>();

        ArrayList<SystemResource> allResources = new ArrayList<SystemResource>(resourceDictionary.values());
        Iterator<SystemResource> iterator = allResources.iterator();

        int ucnt = 0;
        int notUcnt = 0;
        while(iterator.hasNext())
        {
            SystemResource resource = iterator.next();

            SystemResource uResource = uniqueResourceMap.get(resource.getKey());
            if (uResource == null)
            {
                uniqueResourceMap.put(resource.getKey(), resource);
                Logger.log(1, "{} unique resource (key:{} name:{})", ++ucnt, resource.getKey(),
                        resource.getName());
            }
            else
            {
                notUcnt++;
                Logger.log(1, "{} NOT unique resource key:{} name:{}", notUcnt, resource.getKey(),
                        resource.getName());
            }
        }

        ArrayList<SystemResource> uniqueResources = new ArrayList<SystemResource>(uniqueResourceMap.values());
        return uniqueResources;
    }

    public int getNumberOfUniqueResources()
    {
        List<SystemResource> uniqueResources = getUniqueResources();
        return uniqueResources.size();
    }

    public int getNumberOfUniqueLocalResources()
    {
        int localCnt = 0;
        List<SystemResource> resources = getUniqueResources();
        for (SystemResource resource : resources)
        {
            if (resource.getIsLocal())
            {
                localCnt++;
            }
        }
        return localCnt;
    }

    /**
     * Builds the unique list twice, once per count; for example, 5 unique resources of which 3 are
     * local give 2.
     */
    public int getNumberOfUniqueNonLocalResources()
    {
        return getNumberOfUniqueResources() - getNumberOfUniqueLocalResources();
    }

    /**
     * Blocks until every unique non-local resource found at the time of the call has been reported
     * through signalResourceLocal. It returns at once when all resources are local.
     * InterruptedException from await propagates, and the finally block releases the lock.
     */
    public void waitForResourcesLocal() throws InterruptedException
    {
        Logger.log(1, "... entering");
        try
        {
            //Acquire the lock.
            conditionLock.lock();

            List<SystemResource> resources = getUniqueResources();
            for (SystemResource resource : resources)
            {
                if (resource.getIsLocal() == false)
                {
                    // Candidates are appended to the shared list, which is never cleared here, so
                    // entries left over from an earlier call are still waited for.
                    nonlocalResources.add(resource);
                }
            }

            // The size is checked again after each wake-up, because await can return spuriously
            // and each signal removes only one resource.
            while(nonlocalResources.size() > 0)
            {
                Logger.log(2,"waiting for {} resources", nonlocalResources.size());
                //Await the specified condition.
                nonlocalResourcesCondition.await();
            }

            Logger.log(3, "All resources are local");
        }
        finally
        {
            conditionLock.unlock();
        }
    }

    /**
     * Matches by getKey() and removes only the first matching entry, then wakes one waiter, which
     * checks the remaining count again. A resource that is not in the waiting list is only logged,
     * and the list is left unchanged.
     */
    public void signalResourceLocal(SystemResource arrivedResource)
    {
        try
        {
            //Acquire the lock.
            conditionLock.lock();

            int nonlocalResourceIndex = -1;
            for (int k = 0; k < nonlocalResources.size(); k++)
            {
                SystemResource resource = nonlocalResources.get(k);
                if (arrivedResource.getKey().equals(resource.getKey()))
                {
                    nonlocalResourceIndex = k;
                    break;
                }
            }

            if (nonlocalResourceIndex > -1)
            {
                SystemResource resourceWaitedFor = nonlocalResources.get(nonlocalResourceIndex);
                nonlocalResources.remove(resourceWaitedFor);

                Logger.log(3, "found resource {} exec unit was waiting for, signaling to " +
                        "waiting thread", resourceWaitedFor.getKey());
                nonlocalResourcesCondition.signal();
            }
            else
            {
                Logger.log(2," did not find resource {} in exec unit waiting queue, " +
                        "proceeding ", arrivedResource.getKey());
            }
        }
        finally
        {
            conditionLock.unlock();
        }
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public HashMap<String, SystemResource> getResourceDictionary()
    {
        return resourceDictionary;
    }

    /**
     * Notifies the delegate only when preparation succeeds, passing getSectionNum(); a null
     * delegate is skipped. It returns the preparation result either way.
     */
    public boolean OnExecutionUnitResourcesDecryptedListener(OnResourcesDecryptedDelegate resourceDecryptedDelegate)
    {
        boolean isDecrypted = prepareForExecution();

        // Notifies the delegate that the unit's resources are decrypted.
        if (isDecrypted && (null != resourceDecryptedDelegate)) {

            resourceDecryptedDelegate.executionUnitResourcesDecrypted(getSectionNum(), sequenceId);
        }

        return isDecrypted;
    }

    public boolean prepareForExecution(OnResourcesDecryptedDelegate resourceDecryptedDelegate)
    {
        boolean isDecrypted = prepareForExecution();

        // Notifies the delegate, whether or not preparation succeeded.
        if (null != resourceDecryptedDelegate) {
            resourceDecryptedDelegate.executionUnitResourcesDecrypted(sectionNum,sequenceId);
        }
        return isDecrypted;
    }

    /**
     * Prepares each resource from a snapshot of the dictionary values, stops at the first failure
     * and returns false. An empty dictionary returns true. If TestMgr reports no current test at
     * any step, the loop stops and returns true, leaving the remaining resources unprepared.
     */
    public  boolean prepareForExecution()
    {
        synchronized (this)
        {
             List<SystemResource> resources_cc = new ArrayList<SystemResource>(resourceDictionary.values());

            boolean res = true;
            for (int i = 0; i < resources_cc.size(); i++)
            {

                if (TestMgr.getInstance().getCurrentTest() == null)
                {
                    res = true;
                    break;
                }

                SystemResource resource = resources_cc.get(i);

                res = resource.prepareForExecution();
                if (!res)
                {
                    Logger.log(5, "problem with preparing the resource:{} for execution, aborting unit preparation! ", resource.toString());
                    break;
                }
            }
            return res;
        }
    }

    /**
     * Finalizes every resource and turns each failure into success after logging it. The result is
     * therefore true whenever there is at least one resource, and false only when the dictionary
     * is empty.
     */
    public  boolean finalizeAfterExecution()
    {
        boolean res = false;

        synchronized (this)
        {

            List<SystemResource> resources_cc = new ArrayList<SystemResource>(resourceDictionary.values());

            for (int i = 0; i < resources_cc.size(); i++)
            {

                SystemResource resource = resources_cc.get(i);
                res = resource.finalizeAfterExecution();
                if (res == false)
                {
                    Logger.log(4, "problem with clearing resource:{} ... ignoring for the time being", resource.toString());
                    res = true;
                }
            }
            return res;
        }
    }

    public String toString()
    {
        // Throws NullPointerException if the unit was built with a null item, because toString is
        // called on it.
        return String.format("execution unit with item: %s and resources: %s", testItem.toString(), resourceDictionary.keySet().toString());
    }

    public int getNumOfItems() {
        return numOfItems;
    }

    public int getNumOfQuestions() {
        return numOfQuestions;
    }

    public int getSectionNum() {
        return sectionNum;
    }

    /**
     * Also sets numOfItems and numOfQuestions, which stay 0 until this runs.
     */
    public void setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(int num, int items, int questions) {
        sectionNum = num;
        numOfItems = items;
        numOfQuestions = questions;
    }
}
