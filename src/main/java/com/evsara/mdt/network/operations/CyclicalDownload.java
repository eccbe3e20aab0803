package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.JsonDashboard;
import com.evsara.mdt.network.utils.JsonDashboardScoringETA;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.utils.PriorityProducerConsumerQueue;
import com.evsara.mdt.utils.QueueTask;

import java.io.IOException;

/**
 * Runs a download daemon that takes URL tasks from requestQueue, executes them and puts successful
 * responses on responseQueue, failed ones too when there is an update daemon. The dashboard
 * constructor also starts an update daemon that requests requestUrl every dashboardUpdateFrequency
 * seconds and applies each reply to the dashboard.
 */
public class CyclicalDownload extends NetworkOperation {
	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String activeServiceRootUrl;
	private static String serviceRelativeUrl;
	private static String activeServiceUrl;
	private static boolean isServiceSwitchable;

	private static double defaultConnectionTimeout = 90; // in seconds

	private int dashboardUpdateFrequency;
	private JsonDashboard dashboard;
	private Thread updateDaemon;
	private boolean isNetworkOperationDownloadDaemonExit = false;
	private PriorityProducerConsumerQueue requestQueue;
	private PriorityProducerConsumerQueue responseQueue;
	private Thread downloadDaemon;

	/**
	 * Constructor
	 */
	public CyclicalDownload()
	{
		// No dashboard and no update daemon. Requests arrive only through putNetworkRequest and
		// replies are read through getNetworkReply.
		this(0, 0);
	}

	/**
	 * Constructor used to test network calls. This constructor doesn't have parameters
	 * that can be used to periodically update dashboard.
	 */
	public CyclicalDownload(int queueWaitTimeMs, int downloadTimeMs)
	{
		this.numberOfRequests = 0;
		this.requestQueue = new PriorityProducerConsumerQueue(queueWaitTimeMs);
		this.responseQueue = new PriorityProducerConsumerQueue(downloadTimeMs);
		this.dashboardUpdateFrequency = 0;
		this.downloadDaemon = new Thread(new Runnable()
		{
			public void run()
			{
				networkOperationDownloadDaemon();
			}
		}, "CyclicalDownload.networkOperationDownloadDaemon");
		this.downloadDaemon.start();
		Logger.log(3, "Started networkOperationDownloadDaemon");
	}

	/**
	 * constructor
	 *
	 * @param dashboard                   dashboard being updated
	 * @param dashboardUpdateFrequencySec frequency at which dashboard update is triggered,
	 *                                    expressed as number of seconds
	 * @param relativeUrl                 relative Url
	 * @param masterCall                  id for logging purpose to uniquely identify the call
	 */
	public CyclicalDownload(JsonDashboard dashboard, int dashboardUpdateFrequencySec,
	                        String relativeUrl, String masterCall)
	{
		this.numberOfRequests = 0;
		this.requestQueue = new PriorityProducerConsumerQueue(1);
		this.responseQueue = new PriorityProducerConsumerQueue(1);
		this.downloadDaemon = new Thread(new Runnable()
		{
			public void run()
			{
				networkOperationDownloadDaemon();
			}
		}, "CyclicalDownload.networkOperationDownloadDaemon");
		this.downloadDaemon.start();
		Logger.log(3, "Started networkOperationDownloadDaemon");

		this.dashboardUpdateFrequency = dashboardUpdateFrequencySec;
		this.dashboard = dashboard;

		// The URL is fixed from the active service URL at construction, so later changes to the
		// static roots do not reach this instance. Example: active "root/svc", relative "dash",
		// masterCall "m1" gives "root/svc/dash?masterCall=m1".
		if(masterCall!=null) {
			this.requestUrl = String.format("%s/%s?masterCall=%s"
					, getActiveServiceUrl(), relativeUrl, masterCall);
		} else {
			this.requestUrl = String.format("%s/%s"
					,  getActiveServiceUrl(), relativeUrl);
		}
		Logger.log(2,
				"request url for cyclical operation:{}", this.requestUrl);

		// Started last because the update daemon reads requestUrl, dashboard and
		// dashboardUpdateFrequency. Thread.start makes the values assigned before it visible to
		// the new thread.
		this.updateDaemon = new Thread(new Runnable()
		{
			public void run()
			{
				updateDashboardDaemon();
			}
		}, "CyclicalDownload.updateDashboardDaemon");

		this.updateDaemon.start();
		Logger.log(3, "Started updateDashboardDaemon");
	}

	// this method is used when primary and secondary service root url
	// or service relative url are changed
	public static void setActiveServiceUrl()
	{
		// Example: root "root" and relative "svc" give "root/svc". A null part is formatted as the
		// text "null".
		activeServiceUrl = String.format("%s/%s",
				activeServiceRootUrl, serviceRelativeUrl);
	}

	public static String getServiceRelativeUrl()
	{
		return serviceRelativeUrl;
	}

	public static void setServiceRelativeUrl(String serviceRelativeUrl)
	{
		// Does not recompute activeServiceUrl. Call setActiveServiceUrl or
		// setPrimaryServiceRootUrl afterwards.
		CyclicalDownload.serviceRelativeUrl = serviceRelativeUrl;
	}

	public static String getPrimaryServiceRootUrl()
	{
		return primaryServiceRootUrl;
	}

	public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl)
	{
		// The primary root always becomes the active root. Set the relative URL first, or the URL
		// is built from the old one.
		CyclicalDownload.primaryServiceRootUrl = primaryServiceRootUrl;
		activeServiceRootUrl = CyclicalDownload.primaryServiceRootUrl;
		setActiveServiceUrl();
	}

	public static String getSecondaryServiceRootUrl()
	{
		return secondaryServiceRootUrl;
	}

	public static void setSecondaryServiceRootUrl(
			String secondaryServiceRootUrl
	)
	{
		// Only stored. The active URL is unchanged.
		CyclicalDownload.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}

	public static void isServiceUrlSwitchable(boolean isServiceSwitchable)
	{
		CyclicalDownload.isServiceSwitchable = isServiceSwitchable;
	}

	public static boolean isServiceUrlSwitchable()
	{
		return isServiceSwitchable;
	}

	public static String getActiveServiceUrl()
	{
		return activeServiceUrl;
	}

	public static double getDefaultConnectionTimeout()
	{
		return defaultConnectionTimeout;
	}

	public static void setDefaultConnectionTimeout(double defaultConnectionTimeout)
	{
		CyclicalDownload.defaultConnectionTimeout = defaultConnectionTimeout;
	}

	public void setDashboardUpdateFrequency(int dashboardUpdateFrequency)
	{
		this.dashboardUpdateFrequency = dashboardUpdateFrequency;
	}

	/**
	 * returns copy of the current dashboard
	 */
	public JsonDashboard getCurrentDashboard()
	{
		// Uses the same monitor as the update daemon's setValues, so a copy never sees a
		// half-applied update.
		synchronized (this)
		{
			return this.dashboard.copy();
		}
	}

	static int queueTime;// simulate queue time
	static int queueTimeFixed  = 180;// simulate queue time

	/**
	 * Each call advances shared static counters by seconds. These counters are never reset and are
	 * shared by all instances. With 180 queue seconds and 300 total: seconds=60 gives queued at
	 * 60/120/180 (queueing 120/60/0), then grading at 240 (grading 60). At 300 it is complete, and
	 * elapsed rolls back to 240, so every later 60-second call reports complete again.
	 */
	public JsonDashboard getCurrentDashboardSimulated(int seconds) {
		// The dashboard must be a JsonDashboardScoringETA, or this cast throws.
		JsonDashboardScoringETA jdash = (JsonDashboardScoringETA) this.dashboard;
		JsonDashboardScoringETA jcurr;
		synchronized (this)
		{
			jcurr = jdash.copy();
		}
		elapsedTime +=seconds;
		if (elapsedTime<=queueTimeFixed) {
			// still queueing
			queueTime +=seconds;
			jcurr.setCurrentState("queued");
			jcurr.setQueueingTime(queueTimeFixed-queueTime);
			jcurr.setGradingTime(gradingTimeFixed);
			jcurr.setTotalTime(jcurr.getQueueingTime() + jcurr.getGradingTime());
		}else if (elapsedTime>= totalTimeFixed) {
			// complete;
			elapsedTime -=seconds;
			jcurr.setCurrentState("complete");
			jcurr.setQueueingTime(0);
			jcurr.setGradingTime(0);
			jcurr.setTotalTime(0);
		}else {
			// grading
			gradingTime +=seconds;
			jcurr.setCurrentState("grading");
			jcurr.setQueueingTime(0);
			jcurr.setGradingTime(gradingTimeFixed-gradingTime);
			jcurr.setTotalTime(jcurr.getQueueingTime() + jcurr.getGradingTime());
		}
		return jcurr;
	}


	static  int elapsedTime;// simulate elapsed time
	static  int gradingTime;// simulate grading time

	/**
	 * Evaluated once at class initialization as 180 + 120 = 300. It depends on queueTimeFixed
	 * being declared above it, and later changes to queueTimeFixed do not affect it.
	 */
	static int totalTimeFixed =(queueTimeFixed + 120 );
	static int gradingTimeFixed  =  120;// simulate grading time

	/**
	 * daemon which will be woken up periodically to update the dashboard;
	 * any exceptions will be logged and end the daemon
	 */
	public void updateDashboardDaemon()
	{
		try {
			Thread.sleep(500);
			Logger.log(3, "daemon starting");
			// The exit flag is checked here and after the reply wait, so a cycle in its sleep
			// finishes that sleep before the loop ends.
			while (!this.isNetworkOperationDownloadDaemonExit) {
				// queue request task to send network request
				QueueTask task = new QueueTask("network-request-task",
						QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
						QueueTask.MDTQueueTask_Command.SendNetworkRequest,
						QueueTask.MDTQueueTask_Priority.DEFAULT,
						this.requestUrl);
				this.requestQueue.enqueue(task);
				Logger.log(2, "queueing request, waiting for reply");


				// wait for reply with a queue.dequeue
				task = this.responseQueue.dequeue();
				if ((this.isNetworkOperationDownloadDaemonExit)
						|| (task.getCommand() == QueueTask.MDTQueueTask_Command.Command_EOS))
				{
					break;
				}

				// The download daemon has replaced the URL payload with a ServiceResponse.
				ServiceResponse serviceResponse = (ServiceResponse) task.getPayload();
				// Counts replies received, so the adjustment below applies to the first reply
				// only.
				this.numberOfRequests++;

				if (serviceResponse.isSuccess())
				{
					String responseData = new String(
							serviceResponse.getHttpResponse().getResponseData());
					Logger.log(2,
							"successful response received, body:{}", responseData);
					Logger.log(1, "parsing response, result:{}", responseData);
					synchronized (this)
					{
						this.dashboard.setValues(responseData);
						Logger.log(2, "de-serialized scoring ETA:{}", (JsonDashboardScoringETA) this.dashboard);
						// simulate remaining times upto update interval

						if (numberOfRequests == 1)
						{
							// A copy is taken before the overwrite so the log shows the original
							// values. getCurrentDashboard re-enters the monitor this thread
							// already holds. Example: frequency 30 and queueing 10 give grading 30
							// and total 40.
							JsonDashboardScoringETA currentDashboard = (JsonDashboardScoringETA) this.dashboard;
							JsonDashboardScoringETA copyDashboard = (JsonDashboardScoringETA) this.getCurrentDashboard();
							currentDashboard.setCurrentState("grading");
							currentDashboard.setGradingTime(this.dashboardUpdateFrequency);
							currentDashboard.setTotalTime(currentDashboard.getQueueingTime() + currentDashboard.getGradingTime());
							Logger.log(2,
									"simulating remaining time, \n original values values:{} \n simulated values:{}",
									copyDashboard.toString(), currentDashboard.toString());

						}
					}
				}
				else
				{
					Logger.log(5,
							"Found Service Error: {}",
							serviceResponse.getError()
					);
				}
				// done processing the response
				Thread.sleep(this.dashboardUpdateFrequency * 1000);
			}
			Logger.log(3, "daemon exiting");
			Thread.sleep(1000);
		} catch (Exception e)
		{
			Logger.log(5, "exception:{}", e.getMessage());
		}
	}

	/**
	 * stops the download daemon thread by ending the loop of the thread
	 * and draining the existing task queues
	 */
	public void stopCyclicalService()
	{
		// Pending requests are drained first so the end command is not left behind them. The flag
		// is set before the enqueue so the daemon stops even if it dequeues some other task first.
		this.requestQueue.drain(); // drain queue first

		// queue end command
		this.isNetworkOperationDownloadDaemonExit = true;
		QueueTask task = new QueueTask("network-request-task",
				QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
				QueueTask.MDTQueueTask_Command.Command_EOS,
				QueueTask.MDTQueueTask_Priority.MAX, null);
		this.requestQueue.enqueue(task);
		this.responseQueue.drain();
		if (this.updateDaemon != null)
		{
			// wake the update daemon waiting for a reply
			this.responseQueue.enqueue(new QueueTask("network-request-task",
					QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
					QueueTask.MDTQueueTask_Command.Command_EOS,
					QueueTask.MDTQueueTask_Priority.MAX, null));
		}
	}


	/**
	 * daemon which will be woken up when some request is ready to be processed;
	 * any exceptions will be logged and end the daemon
	 */
	public void networkOperationDownloadDaemon()
	{
		try
		{
			Thread.sleep(500);
			Logger.log(2, "daemon starting");
			Reachability reachability = Reachability.getInstance();
			while (!isNetworkOperationDownloadDaemonExit)
			{
				// as soon as the queue task is received,
				// check for transfer permit and make network call

				// wait for queued request
				QueueTask task = this.requestQueue.dequeue();
				// dequeue blocks, so the flag is checked again after the end command or another
				// task wakes this thread.
				if ((isNetworkOperationDownloadDaemonExit)
						|| (task.getCommand() == QueueTask.MDTQueueTask_Command.Command_EOS))
				{
					break;
				}
				// This field is shared with the update daemon, which enqueues this.requestUrl. A
				// task from putNetworkRequest therefore changes the URL used by later dashboard
				// cycles.
				this.requestUrl = (String) task.getPayload();

				// get transfer permission
				reachability.getTransferPermission(this.requestUrl, "4096");

				// make a direct network call
				ServiceResponse serviceResponse = this.execute();
				// The same task object carries the response back.
				task.setPayload(serviceResponse);


				// queue response on success, or always when the update daemon waits for it
				if (serviceResponse.isSuccess() || this.updateDaemon != null)
				{
					// Without an update daemon, failed responses are dropped.
					this.responseQueue.enqueue(task);
				}

			}
			Logger.log(3, "daemon exiting");
			Thread.sleep(1000);

		} catch (Exception e)
		{
			Logger.log(5, "exception:{}", e.getMessage());
		}
	}

	/**
	 * check if there is a response from the network request
	 *
	 * @return return associated ServiceResponse, or null if there is none
	 */

	public ServiceResponse getNetworkReply(String param)
	{
		// Does not block. Returns null when no reply is waiting. param is not used.
		QueueTask task = this.responseQueue.tryDequeue();
		if (task==null) return null;
		return  (ServiceResponse) task.getPayload();
	}


	/**
	 * places a network request
	 *
	 * @param param url of the request
	 */

	public void putNetworkRequest(String param)
	{
		// The payload is the URL that the download daemon will execute.
		QueueTask task = new QueueTask("network-request-task",
				QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
				QueueTask.MDTQueueTask_Command.SendNetworkRequest,
				QueueTask.MDTQueueTask_Priority.DEFAULT, param);

		this.requestQueue.enqueue(task);
	}

	/**
	 * Stats are copied into the response and then reset on urlConn, so the next request starts
	 * counting from zero.
	 */
	public ServiceResponse execute() throws IOException {
		startRecordingRequestStats();

		urlRequest = getStandardUrlRequest();
		ServiceResponse response =new ServiceResponse(urlConn.download(urlRequest));
		response.getHttpResponse().updateStats(urlConn);
		urlConn.resetStats();

		if (response.isSuccess()) {
			Logger.log(1,
					"initialized serviceResponse for successful transfer:{}",
					new String(response.getHttpResponse().getResponseData()));
			completeRecordingRequestStats(response.getHttpResponse().getBytesPerRequest());
		} else {
			processServiceError(response);
			Logger.log(1,
					"initialized serviceResponse for bad transfer, error:{}", response.getError());
			endRecordingRequestStatsWithError();
		}
		return response;

	}

}
