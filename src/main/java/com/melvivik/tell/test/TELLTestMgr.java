/*
 * Parses JSON test definitions into a TELLTestRepresentation tree and runs the lifecycle of the
 * current test on top of the inherited TestMgr state. Callers get the shared instance through
 * getInstance, then call initTest, initTestX or restoreTest. Each of these releases the previous
 * test, validates the pin and access code, loads a TELLTest and builds a fresh ExecutionQueue from
 * it; initTest and restoreTest then block until the queue's resources are local, and startTest
 * runs the loaded test. Download workers are kept in a map, and each entry is removed when its
 * worker reports that it has finished. getUploadStatusInfo works on its own, scanning test
 * descriptors on disk to report which calls are uploaded, pending or unfinished.
 */
package com.melvivik.tell.test;

import android.graphics.RectF;

import com.dd.plist.NSDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.melvivik.tell.test.representation.TELLAudioResource;
import com.melvivik.tell.test.representation.TELLImageResource;
import com.melvivik.tell.test.representation.TELLResource;
import com.melvivik.tell.test.representation.TELLSection;
import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTestDefinitionValidator;
import com.melvivik.tell.test.representation.TELLTestRepresentation;
import com.melvivik.tell.test.representation.TELLTextResource;
import com.melvivik.tell.test.representation.TELLVideoResource;
import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionQueueResourceDownloadDelegate;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.UploadState;
import com.evsara.mdt.utils.DateUtil;
import com.evsara.mdt.utils.MdtStateModule;
import com.evsara.mdt.utils.Stopwatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The singleton lives in the inherited static testMgr field; getInstance creates it only while
 * that field is null and otherwise returns the existing object cast to this type.
 */
public class TELLTestMgr extends TestMgr 
{
	/**
	 * Keyed by the id given to addDownloadWorker, but the finish listener removes entries by the
	 * worker's own getTestId, so the two ids must match for an entry to be dropped.
	 */
	private Map<String, AsyncDownloadTest> downloadWorkers = new HashMap<String, AsyncDownloadTest>();
	private final AsyncDownloadTest.AsyncDownloadTestFinishedListener downloadWorkerFinishListener = new AsyncDownloadTest.AsyncDownloadTestFinishedListener()
	{
		@Override
		public void onDownloadFinished(final AsyncDownloadTest currentAsyncDownloadTest)
		{
			// A single listener instance serves every worker, so it detaches from just the worker
			// that finished and then removes that worker's map entry by its test id.
			currentAsyncDownloadTest.removeFinishedListener(this);
			downloadWorkers.remove(currentAsyncDownloadTest.getTestId());
		}
	};
	
	/**
	 * Unlike getInstance, this only checks whether the shared instance exists and never creates
	 * it.
	 */
	public static boolean isTestMgrInialized(){
		return  testMgr != null;
	}
	
	/** Get singleton instance, creating it if needed. */
	public static TELLTestMgr getInstance(){
		// Locks on TestMgr.class, the class that owns the static field, so concurrent getInstance
		// calls cannot both see null and create two managers.
		synchronized(TestMgr.class){
			if(testMgr == null){
				Logger.log(3, "need to initialize TELLTestMgr");
				testMgr = new TELLTestMgr();
				Logger.log(3, "re-initialization done");
			} else {
				Logger.log(5, "no need to initialize, will check MDT TestMgr state ");
			}
			return (TELLTestMgr) testMgr;
		}
	}
	
	/**
	 * Gets the testMgr. If a saved state is given, the test is restored from it.
	 * @param savedInstanceState
	 * @return
	 */
	public static TELLTestMgr getInstance(MdtStateModule savedInstanceState)
	{
		// restoreState is called with clearCache true, so whenever the saved state holds a test id
		// the test is reloaded, even if it already matches; restore failures are logged inside
		// restoreState and the instance is still returned.
		TELLTestMgr mdtTestMgr = getInstance();
		
		//Verify if in the saved state there is already a any test or not.
		if(savedInstanceState != null)
		{
			mdtTestMgr.restoreState(savedInstanceState, true);
		}
		
		return mdtTestMgr;
	}
	
	/**
	 * Alias for getRepresentationFromFile; an IOException from reading the input propagates
	 * unchanged.
	 */
	public static TELLTestRepresentation buildTestRepresentation(String fileName) throws IOException
	{
		return getRepresentationFromFile(fileName);
	}
	
	 /**
	  * Reads the stream as UTF-8 line by line and joins the lines with no separator, so "a\nb\r\n"
	  * becomes "ab"; closing the reader also closes the stream that was passed in.
	  */
	 public static String readIS(InputStream is)  throws IOException
	 {
		 StringBuilder sb = new StringBuilder();
		 BufferedReader r = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		 for (String line = r.readLine(); line != null; line = r.readLine()) {
		     sb.append(line);
		 }

		 r.close();
		 return sb.toString();
	 }
	 
	/**
	 * Builds a Gson with four custom deserializers and parses the text returned by
	 * getJsonStringFromFile, which receives the parameter as it is. Each adapter first fills the
	 * plain fields with an adapter-free Gson and then rebuilds the nested parts by hand. Children
	 * are passed back through the context, so nested sections, items and images reach their own
	 * adapters. The finished tree goes through TELLTestDefinitionValidator before it is returned.
	 */
	public static TELLTestRepresentation getRepresentationFromFile(String representationJsonText) throws IOException
	{
		String jsonString =  getJsonStringFromFile(representationJsonText);
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Accepts two layouts: a definition wrapped under a "test" key, or a bare definition with
		// resources and sections at the top level.
		JsonDeserializer<TELLTestRepresentation> representationAdapter = new JsonDeserializer<TELLTestRepresentation>() 
		{
			public TELLTestRepresentation deserialize(final JsonElement json, final Type typeOfT,
					final JsonDeserializationContext context) throws JsonParseException 
			{
				JsonObject jsonObject = json.getAsJsonObject();
				TELLTestRepresentation representation = null;
				if(jsonObject.get("test") != null)
				{
					// Unwraps one level and re-enters this same adapter through the context, so
					// the inner object must not have its own "test" key or unwrapping continues.
					representation =  context.deserialize(jsonObject.get("test"),TELLTestRepresentation.class);
				}
				else
				{
					// A plain Gson with no registered adapters fills the simple fields without
					// re-entering this deserializer; resources and sections are set explicitly
					// below only when their keys exist.
					Gson gson = new Gson();
					representation = gson.fromJson(json, TELLTestRepresentation.class);
					JsonObject resourcesObj = jsonObject.get("resources") != null ? jsonObject.get("resources").getAsJsonObject() : null;
					JsonObject sectionObj = jsonObject.get("sections") != null ? jsonObject.get("sections").getAsJsonObject() : null;
					if(resourcesObj != null)
					{
						// resources.resource must be present and must be a JSON array;
						// getAsJsonArray throws on a single object.
						JsonElement resourceElement = resourcesObj.get("resource");
						List<TELLResource> r = new ArrayList<TELLResource>();
						Map<String, TELLResource> instructionalMap = new HashMap<String, TELLResource>();
						for (final JsonElement listItem : resourceElement.getAsJsonArray()) 
						{
							TELLResource resourceItem =  context.deserialize(listItem,TELLResource.class);
							r.add(resourceItem);
							String rid = resourceItem.getRid();
							// instruction resources are kept in a separate map
							if(rid.contains(".Inst") || rid.contentEquals("OverallVideo") || rid.contains("CalibrationVideo"))
							{
								// Matching resources also stay in the full list. The map is keyed
								// by rid, so with duplicate rids the last one wins. For example,
								// "Part1.Inst" and "OverallVideo" qualify, but "Overall" does not.
								instructionalMap.put(rid, resourceItem);	
							}
						}
						representation.setResources(r);
						representation.setInstResources(instructionalMap);
					}
					if(sectionObj!= null)
					{
						List<TELLSection> r = new ArrayList<TELLSection>();
						// "section" may be a single object or an array; any other shape, or a
						// missing key, sets an empty section list on the representation.
						JsonElement listItem = sectionObj.get("section");
						if(listItem instanceof JsonObject)
						{
							TELLSection sectionItem  =  context.deserialize(sectionObj.get("section").getAsJsonObject(),TELLSection.class);
							r.add(sectionItem);
						}
						else if(listItem instanceof JsonArray)
						{
							for (final JsonElement listSubItem : sectionObj.get("section").getAsJsonArray()) 
							{
								TELLSection sectionItem  =  (TELLSection)  context.deserialize(listSubItem,TELLSection.class);
								r.add(sectionItem);
							}
						}
						representation.setSections(r);
					}
				}
				return representation;
			}
		};
		
		// Rebuilds a section's item list and derives two counters. itemCount is the number of
		// top-level items. questionCount counts an item with sub-items as its sub-item count and
		// any other item as one, so items A (no sub-items) and B (three sub-items) give itemCount
		// 2 and questionCount 4.
		JsonDeserializer<TELLSection> sectionAdapter = new JsonDeserializer<TELLSection>() 
		{
			public TELLSection deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException 
			{
				JsonObject jsonObject = json.getAsJsonObject();
				Gson gson = new Gson();
				TELLSection section = gson.fromJson(json, TELLSection.class);
				// A missing description key makes get return null and this line throw, so every
				// section needs a string description.
				section.setSectionDescription(json.getAsJsonObject().get("description").getAsString());
				JsonElement item = jsonObject.get("item");
				List<TELLSectionItem> itemList = new ArrayList<TELLSectionItem>();
				int questionCnt = 0;
				int itemCounter = 0;
				if(item != null)
				{
					if(item.isJsonArray())
					{
						for (final JsonElement listItem : item.getAsJsonArray()) 
						{
							itemCounter +=1;
							TELLSectionItem sectionItem =  context.deserialize(listItem,TELLSectionItem.class);
							// Each item and its direct sub-items take the section's group;
							// sub-items nested deeper than that are not visited here.
							sectionItem.setGroup(section.getGroup());
							if(sectionItem.getSubItems() != null)
							{
								questionCnt += sectionItem.getSubItems().size();
								for (TELLSectionItem sub : sectionItem.getSubItems()) 
								{
									sub.setGroup(section.getGroup());
								}
							}
							else
							{
								questionCnt += 1;
							}
							itemList.add(sectionItem);
						}
					}
					else
					{
						// A single object instead of an array is treated as a one-item list and
						// counted the same way.
						itemCounter = 1;
						TELLSectionItem sectionItem =  context.deserialize(item,TELLSectionItem.class);
						sectionItem.setGroup(section.getGroup());
						if(sectionItem.getSubItems() != null)
						{
							questionCnt += sectionItem.getSubItems().size();
							for (TELLSectionItem sub : sectionItem.getSubItems()) 
							{
								sub.setGroup(section.getGroup());
							}
						}
						else
						{
							questionCnt += 1;
						}
						itemList.add(sectionItem);
					}
					// The counts are written only when an item key exists; without it the section
					// gets an empty item list and keeps whatever counts plain Gson read.
					section.setQuestionCount(questionCnt);
					section.setItemCount(itemCounter);
				}
				section.setItems(itemList);
				return section;
			}
		};
		
		
		// Builds the image frame from the capitalised X and Y keys. The frame is always replaced
		// by a new RectF, which stays all zero when X or Y is missing.
		JsonDeserializer<TELLImageResource> imageResourceAdapter = new JsonDeserializer<TELLImageResource>() 
		{
			public TELLImageResource deserialize(final JsonElement json, final Type typeOfT,
					final JsonDeserializationContext context) throws JsonParseException 
			{
				JsonObject jsonObject = json.getAsJsonObject();
				Gson gson = new Gson();
				TELLImageResource imageResource = gson.fromJson(json, TELLImageResource.class);
				JsonElement widthElement = jsonObject.get("width");
				JsonElement heightElement = jsonObject.get("height");
				JsonElement xElement = jsonObject.get("X");
				JsonElement yElement = jsonObject.get("Y");
				imageResource.setFrame(new RectF());
				if(xElement != null && yElement != null)
				{
					if(widthElement != null && heightElement != null)
					{
						imageResource.getFrame().set(xElement.getAsFloat(), yElement.getAsFloat(),xElement.getAsFloat()+(widthElement.getAsFloat()/2) ,
								yElement.getAsFloat()+(heightElement.getAsFloat()/2));
					}
					else
					{
						// Without width and height the frame is a zero-size rectangle at (X, Y).
						imageResource.getFrame().set(xElement.getAsFloat(), yElement.getAsFloat(),xElement.getAsFloat() ,
								yElement.getAsFloat());
					}
				}
				return imageResource;
			}
		};
		
  	    // Collects an item's media into four maps keyed by type and 1-based position: a
  	    // two-element image array yields keys image1 and image2, and a single object yields image1
  	    // only. Images go through the context, so imageResourceAdapter computes their frames.
  	    // Text, video and audio go through the plain Gson and get only reflective field mapping.
  	    JsonDeserializer<TELLSectionItem> sectionItemAdapter = new JsonDeserializer<TELLSectionItem>() 
  	    {
  	    	public TELLSectionItem deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException 
  	    	{  		
  	    		JsonObject jsonObject = json.getAsJsonObject();
  	    		Gson gson = new Gson();
  	    		TELLSectionItem sectionItem = new Gson().fromJson(json, TELLSectionItem.class);
  	    		JsonElement resources = jsonObject.get("resources");
  	    		List<TELLResource> resourcesList = new ArrayList<TELLResource>();
  	    		JsonElement instrElement = jsonObject.get("instructionResources");
  	  
  	    		// A resources value that is not a JSON object, such as an array, is skipped
  	    		// entirely.
  	    		if(resources != null && resources.isJsonObject())
  	    		{
  	    			JsonObject resourceObject = resources.getAsJsonObject();	    		
  	    			JsonElement imageElement = resourceObject.get("image");
  	    			JsonElement textElement = resourceObject.get("text");
  	    			JsonElement videoElement = resourceObject.get("video");
  	    			JsonElement audioElement = resourceObject.get("audio");
  	    			if(imageElement != null)
  	    			{
  	    				Map<String, TELLResource> imageResources = new HashMap<String, TELLResource>();
  	    				if(imageElement.isJsonArray()){
  	    					for(int i= 0;i < jsonObject.get("resources").getAsJsonObject().get("image").getAsJsonArray().size();i++){
  	  	    					imageResources.put(String.format("image%d", i + 1), context.deserialize(jsonObject.get("resources").getAsJsonObject().get("image").getAsJsonArray().get(i), TELLImageResource.class));
  	  	    				}
  	    				}else{
  	    					imageResources.put(String.format("image%d", 1), context.deserialize(imageElement, TELLImageResource.class));
  	    				}

  	    				sectionItem.setImageResources(imageResources);
  	    			}
  	    			if(textElement != null)
  	    			{
  	    				Map<String, TELLResource> textResources = new HashMap<String, TELLResource>();
  	    				if(textElement.isJsonArray()){
  	    					for(int i= 0;i < jsonObject.get("resources").getAsJsonObject().get("text").getAsJsonArray().size();i++){
  	    						textResources.put(String.format("text%d", i + 1), gson.fromJson(jsonObject.get("resources").getAsJsonObject().get("text").getAsJsonArray().get(i), TELLTextResource.class));
  	    					}
  	    				}else{
  	    					textResources.put(String.format("text%d", 1), gson.fromJson(textElement, TELLTextResource.class));
  	    				}
  	    				
  	    				sectionItem.setTextResources(textResources);
  	    			}
  	    			if(videoElement != null)
  	    			{
  	    				Map<String, TELLResource> videoResources = new HashMap<String, TELLResource>();
  	    				if(videoElement.isJsonArray()){
  	    					for(int i= 0;i < jsonObject.get("resources").getAsJsonObject().get("video").getAsJsonArray().size(); i++){
  	  	    					videoResources.put(String.format("video%d",  i + 1), gson.fromJson(jsonObject.get("resources").getAsJsonObject().get("video").getAsJsonArray().get(i), TELLVideoResource.class));
  	  	    				}
  	    				}else{
  	    					videoResources.put(String.format("video%d", 1), gson.fromJson(videoElement, TELLVideoResource.class));
  	    				}
  	    				
  	    				sectionItem.setVideoResources(videoResources);
  	    			}
  	    			if(audioElement != null)
  	    			{
  	    				Map<String, TELLResource> audioResources = new HashMap<String, TELLResource>();
  	    				if(audioElement.isJsonArray()){
  	    					for(int i= 0;i < jsonObject.get("resources").getAsJsonObject().get("audio").getAsJsonArray().size(); i++){
  	  	    					audioResources.put(String.format("audio%d", i + 1), gson.fromJson(jsonObject.get("resources").getAsJsonObject().get("audio").getAsJsonArray().get(i), TELLAudioResource.class));
  	  	    				}	   
  	    				}else{
  	    					audioResources.put(String.format("audio%d", 1), gson.fromJson(audioElement, TELLAudioResource.class));
  	    				}
  	    				sectionItem.setAudioResources(audioResources);
  	    			}
  	    		}  
  	    		
  	    		
  	    	// Instruction media are merged into the same video and audio maps under
  	    	// instructionalVideoN and instructionalAudioN keys. This block must run after the
  	    	// resources block so that a map created there is extended rather than replaced; when
  	    	// no map exists yet, a new one holding only the instructional entries is set.
  	    	// instructionResources must be an object, or getAsJsonObject throws.
  	    	if(instrElement != null)
  	    		{
  	    			JsonObject instrObject = instrElement.getAsJsonObject();
  	    			JsonElement instrVideoElement = instrObject.get("video");
  	    			JsonElement instrAudioElement = instrObject.get("audio");
  	    			if(instrVideoElement != null)
  	    			{
  	    				if(instrVideoElement.isJsonArray()){
  	    					instrVideoElement.getAsJsonArray();
  	    					if(sectionItem.getVideoResources() != null){
  	    						for(int i = 0; i < instrVideoElement.getAsJsonArray().size(); i++){
  	    							sectionItem.getVideoResources().put(String.format("instructionalVideo%d", i + 1), context.deserialize(instrVideoElement.getAsJsonArray().get(i),TELLVideoResource.class ));
  	    						}
  	    					}else{
  	    						Map<String, TELLResource> instructionalVideoResources = new HashMap<String, TELLResource>();
  	    						for(int i = 0; i < instrVideoElement.getAsJsonArray().size(); i++){
  	    							instructionalVideoResources.put(String.format("instructionalVideo%d", i + 1), context.deserialize(instrVideoElement.getAsJsonArray().get(i),TELLVideoResource.class ));
  	    						}
  	    						sectionItem.setVideoResources(instructionalVideoResources);
  	    					}
  	    				}else{
  	    					if(sectionItem.getVideoResources() != null){
  	    						sectionItem.getVideoResources().put("instructionalVideo1", context.deserialize(instrVideoElement,TELLVideoResource.class));
  	    					}else{
  	    						Map<String, TELLResource> instructionalVideoResources = new HashMap<String, TELLResource>();
  	    						instructionalVideoResources.put("instructionalVideo1", context.deserialize(instrVideoElement,TELLVideoResource.class));
  	    						sectionItem.setVideoResources(instructionalVideoResources);
  	    					}
  	    					
  	    			    }  			
  	    			}
  	    			if(instrAudioElement != null)
  	    			{
  	    				if(instrAudioElement.isJsonArray()){
  	    					instrAudioElement.getAsJsonArray();
  	    					if(sectionItem.getAudioResources() != null){
  	    						for(int i = 0; i < instrAudioElement.getAsJsonArray().size(); i++){
  	    							sectionItem.getAudioResources().put(String.format("instructionalAudio%d", i + 1), context.deserialize(instrAudioElement.getAsJsonArray().get(i),TELLAudioResource.class ));
  	    						}
  	    					}else{
  	    						Map<String, TELLResource> instructionalAudioResources = new HashMap<String, TELLResource>();
  	    						for(int i = 0; i < instrAudioElement.getAsJsonArray().size(); i++){
  	    							instructionalAudioResources.put(String.format("instructionalAudio%d",i + 1), context.deserialize(instrAudioElement.getAsJsonArray().get(i),TELLAudioResource.class ));
  	    						}
  	    						sectionItem.setAudioResources(instructionalAudioResources);
  	    					}
  	    				}else{
  	    				if(sectionItem.getAudioResources() != null){
  	    					sectionItem.getAudioResources().put("instructionalAudio1", context.deserialize(instrAudioElement,TELLAudioResource.class ));
  	    				}else{
  	    					Map<String, TELLResource> instructionalAudioResources = new HashMap<String, TELLResource>();
  	    					instructionalAudioResources.put("instructionalAudio1", context.deserialize(instrAudioElement,TELLAudioResource.class ));
  	    					sectionItem.setAudioResources(instructionalAudioResources);
  	    				  }	
  	    				}
  	    			}
  	    		}
  	    		
  	    		// subItems must be an object with an item key, or the null element throws below.
  	    		// Each sub-item is deserialized through the context and so re-enters this adapter,
  	    		// which lets sub-items carry sub-items of their own.
  	    		if(jsonObject.get("subItems") != null)
  	    		{
  	    			List<TELLSectionItem> subItems = new ArrayList<TELLSectionItem>();
  	    			JsonElement subItemsElements = jsonObject.get("subItems").getAsJsonObject().get("item");
  	    			if(subItemsElements.isJsonArray())
  	    			{
  	    				for (final JsonElement listSubItem : subItemsElements.getAsJsonArray()) 
  	    				{
  	    					TELLSectionItem subItem =  context.deserialize(listSubItem,TELLSectionItem.class);
  	    					subItems.add(subItem);
  	    				}
  	    			}
  	    			else
  	    			{
  	    				TELLSectionItem subSectionItem =  context.deserialize(subItemsElements,TELLSectionItem.class);
  		    			subItems.add(subSectionItem);
  	    			}
  	    			sectionItem.setSubItems(subItems);
  	    		}
  	            return sectionItem;
  	    	}
  	    };
		
		// All four adapters must be registered before create(); TELLResource and the text, video
		// and audio types have no adapter registered here.
		gsonBuilder.registerTypeAdapter(TELLTestRepresentation.class, representationAdapter);
		gsonBuilder.registerTypeAdapter(TELLSection.class, sectionAdapter);
		gsonBuilder.registerTypeAdapter(TELLSectionItem.class, sectionItemAdapter);
		gsonBuilder.registerTypeAdapter(TELLImageResource.class, imageResourceAdapter);
		Gson gson = gsonBuilder.create();
		// The top-level parse enters representationAdapter, which drives the other three adapters
		// through its context.
		TELLTestRepresentation testRep = gson.fromJson(jsonString, TELLTestRepresentation.class);
		TELLTestDefinitionValidator testDefinitionValidator = new TELLTestDefinitionValidator();
		// No result from validate is read here; the tree is returned once the call completes.
		testDefinitionValidator.validate(testRep);
		return testRep;
	}
	
	/**
	 * Restores the current test from the saved state. The restore is skipped when no test id was saved,
	 * or when clearCache is false and the current test constructs still match the saved state.
	 */
	private void restoreState(MdtStateModule savedInstanceState, boolean clearCache)
	{
		// Both keys default to null. The access code can be null even when a pin was saved; it is
		// then passed to restoreTest, which rejects it as a wrong test-code format.
		String testId = savedInstanceState.getString("TestMgr_CurrentTestId_Key", null);
		String accessCode = savedInstanceState.getString("TestMgr_CurrentAccessCode_Key", null);
		Logger.log(3, "");
		if (testId == null)
		{
			Logger.log(3, "no need to restore Test, preserved testId:{}", testId);
			return;
		}
		
		// This shortcut is reachable only when clearCache is false; getInstance always passes
		// true, so on that path a saved test id always triggers a full reload.
		if (!clearCache && getCurrentTest() != null && getCurrentPin().equals(testId) && getCurrentAccessCode().equals(accessCode)
				&& currentExecutionQueue != null)
		{
			Logger.log(3, "no need to restore test for pin:{}, all test constructs seems to be intact", testId);
			return;
		}
		
		Logger.log(3, "need to restore Test, preserved testId:{}", testId);
		Result error = Result.getInstance();
		try
		{
			// The saved queue index defaults to 0 and no download delegate is given; the call
			// blocks until the queue's resources are local.
			if (!restoreTest(testId, accessCode, savedInstanceState.getInt("TestMgr_CurrentExecutionQueueIndex_Key", 0), null, error))
			{
				Logger.log(5, "error in re-initializing test", error.getUserError());
			}
		}
		catch (Exception e)
		{
			// Exceptions are logged and swallowed, so getInstance still returns the manager when
			// restoring fails.
			Logger.log(5, "Exception:{}", e);
		}
	}

   /**
	 * This method restores the current test and sets its execution queue to the given index.
	 * @param testId pin code
	 * @param testCode access code
	 * @param executionIndex execution queue index
	 * @param delegate download delegate of the execution queue
	 * @param error returns error if any occurred
	 * @return returns true, if restore is successful, otherwise false
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public  boolean restoreTest (String testId,String testCode, int executionIndex, ExecutionQueueResourceDownloadDelegate delegate, Result error) throws IOException,InterruptedException
	{
		// release the old test instance, which includes the executionQueue
		setCurrentTest(null);

		Stopwatch stopWatch = new Stopwatch();
		stopWatch.start();

		// STEP 1: Object creation of the pin and access code
		String cleansedTestID = cleanseAccessCodeTestID(testId);

		Logger.log(1, "validating cleansedTestID {}", cleansedTestID);
		// The pin is checked after cleansing, while the access code below is checked raw and
		// cleansed only when the TELLTest is built. The old test was already released, so any
		// early return leaves no current test.
		if (isPinValueValid(cleansedTestID) == false)
		{
			return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongPinFormat_ID(), error);
		}

		Logger.log(1, "checking testCode {}", testCode);
		// Access codes shorter than two characters are rejected: "A" fails and "AB" passes.
		if (testCode == null || testCode.length() < 2)
		{
			// Access code is not formatted correctly
			return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongTestCodeFormat_ID(), error);
		}
		Logger.log(1, "testCode:{} OK", testCode);
  		
  		// we create the test object and immediately load it into the testMgr.currentTest
     		setCurrentTest(new TELLTest( cleansedTestID, cleanseAccessCodeTestID(testCode), getResourceMgr()));

 		Logger.log(2, "loading test for pin:{} access code:{}", getCurrentTest().getPin(), getCurrentTest().getAccessCode());
 		
 		StringBuilder testContent = new StringBuilder();
 		// restoreTest loads with the third argument true, whereas initTest and initTestX pass
 		// false; on failure this returns false before any queue is built.
 		if (getCurrentTest().load(error,testContent, true) == false)
 		{
 			Logger.log(5, "Error:{}", error.getUserError());
 			return false;
 		}
 		
  		// then we have create the executionQueue, so the test.build() method can do its thing
 		currentExecutionQueue = new ExecutionQueue (resourceMgr, false);
 		
 		// The delegate may be null, as it is when restoreState calls this; it is set before build
 		// runs.
 		currentExecutionQueue.setDownloadDelegate(delegate);

 		// we ask the test to traverse it's structure and call all the relevant methods of the execution queue
 		// construct
 		getCurrentTest().build(currentExecutionQueue);

		// following is a blocking operation
		Logger.log(3, "will play test once all content is local");
		
		currentExecutionQueue._waitForQueueResources(false);
		
		Logger.log(3, "all resources are local");
		
		Logger.log(1, "{}", currentExecutionQueue);
		
		// The index is applied only after the queue is built and its resources are local, so the
		// queue already holds the entries the index refers to.
		currentExecutionQueue.setQueueIndex(executionIndex);
		Logger.log(3, "execution queue index set to:{}", currentExecutionQueue.getQueueIndex());
		return true;
	}
	
	
	/**
	 * Loads and builds the test like restoreTest, but resumes at the section recorded in the
	 * test's descriptor on disk and waits for resources only for non-streaming tests. It returns
	 * true once the queue is ready, before the test is started.
	 */
	public  boolean initTest (String testId,String testCode, ExecutionQueueResourceDownloadDelegate delegate, Result error) throws IOException,InterruptedException
	{
		// release the old test instance, which includes the executionQueue
		setCurrentTest(null);
		new Stopwatch().start();

		// let's measure the runtime for Object creation
		Stopwatch stopWatch = new Stopwatch();
		stopWatch.start();

		// STEP 1: Object creation of the pin and access code
		String cleansedTestID = cleanseAccessCodeTestID(testId);

		Logger.log(1, "validating cleansedTestID {}", cleansedTestID);
		if (isPinValueValid(cleansedTestID) == false)
		{
			return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongPinFormat_ID(), error);
		}

		Logger.log(1, "checking testCode {}", testCode);
		if (testCode == null || testCode.length() < 2)
		{
			// Access code is not formatted correctly
			return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongTestCodeFormat_ID(), error);
		}
		Logger.log(1, "testCode:{} OK", testCode);

  		
  		// we create the test object and immediately load it into the testMgr.currentTest
     		setCurrentTest(new TELLTest( cleansedTestID, cleanseAccessCodeTestID(testCode), getResourceMgr()));
 		
 		Logger.log(2, "loading test for pin:{} access code:{}", getCurrentTest().getPin(), getCurrentTest().getAccessCode());
 		
 		StringBuilder testContent = new StringBuilder();
 		// Whatever load writes into testContent is used below, both to locate the descriptor and
 		// in the downloading-state notification.
 		if (getCurrentTest().load(error,testContent, false) == false)
 		{
 			Logger.log(5, "Error:{}", error.getUserError());
 			return false;
 		}
 		
 		String testContentStr = testContent.toString();
 		
  		// then we have create the executionQueue, so the test.build() method can do its thing
 		currentExecutionQueue = new ExecutionQueue (resourceMgr, false);
 		
 		currentExecutionQueue.setDownloadDelegate(delegate);
 		
 		// we ask the test to traverse it's structure and call all the relevant methods of the execution queue
 		// construct
 		getCurrentTest().build(currentExecutionQueue);
 		
 		String testCodeStr = testCode;
 		int currentSectionIndex =0;
		if (true ) {
			// The descriptor path is derived from the raw access code and the loaded content; when
			// no descriptor can be read, the section index stays 0.
			TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(getTestPath(testCodeStr, testContentStr));
			if(testDescriptor!=null){
				currentSectionIndex = testDescriptor.getCurrentSectionIndex();
			}
			
			Logger.log(3, "restored section index:{}", currentSectionIndex);
			
		}			

		// A jump happens only when the test reports a start index above -1 and the saved section
		// is past the first. For example, a saved index of 3 moves the queue to section 3, while 0
		// leaves it at the start.
		if (getCurrentTest().getExecutionQueueStartIndex() > -1)
		{
			if (currentSectionIndex > 0)
			{
				Logger.log(3, "starting test from different index:{}", currentSectionIndex);
				currentExecutionQueue.jumpToSection(currentSectionIndex);
			}
		}

		// download the resources, if we are not dealing with a test that's streaming
		
		if (ExecutionDetour.isTestStreamable())
		{
			// In the streaming case no notification is sent and the method returns without waiting
			// for queue resources.
			Logger.log(3, "streaming test");
		}else{
			// The downloading-state notification is sent before the blocking wait begins.
			NetworkMgr.getInstance().getTestStateUpdateMgr().sendDownloadingStateNotification(testCode, testContentStr,"");
			// following is a blocking operation
			Logger.log(3, "will play test once all content is local");
			
			Stopwatch currentStopWatch = new Stopwatch();
			currentStopWatch.start();
			
			currentExecutionQueue._waitForQueueResources(false);
			
			currentStopWatch.stop();
			
			Logger.log(3, "all resources are local");
			
			Logger.log(3, "test_resources_download_time_sec={}", currentStopWatch.getRuntimeInSeconds());
		}
		
		Logger.log(3, "{}", currentExecutionQueue);
		
		
		// The total covers validation, loading, building and any resource wait.
		stopWatch.stop();
		Logger.log(3, "test_download_total_time_sec={}", stopWatch.getRuntimeInSeconds());
		return true;
	}
	
	/**
	 * Registers worker under Id and attaches the shared finish listener; an existing entry for the
	 * same Id is replaced in the map.
	 */
	public void addDownloadWorker(String Id,AsyncDownloadTest worker){
		downloadWorkers.put(Id,worker);
		worker.addFinishedListener(downloadWorkerFinishListener);
	}
	
	/**
	 * Returns null when no worker is registered for Id, or when its download has finished and the
	 * listener has removed it.
	 */
	public AsyncDownloadTest getExistingDownloadWorker(String Id){
		return downloadWorkers.get(Id);
	}
	
	/**
	 * Validates, loads and builds like initTest but returns right after build: it neither restores
	 * a saved section nor waits for resources. It also clears currentExecutionQueue, so a call
	 * that fails before build leaves no queue, and it writes errors to the shared
	 * Result.getInstance() object rather than to one the caller supplies.
	 */
	public boolean initTestX (String testId,String testCode, ExecutionQueueResourceDownloadDelegate delegate) throws IOException
	{
		Result error = Result.getInstance();
		
		// release the old test instance, which includes the executionQueue
		setCurrentTest(null);

		
		currentExecutionQueue = null;
				
		Stopwatch stopWatch = new Stopwatch();
		stopWatch.start();

		// STEP 1: Object creation of the pin and access code
		String cleansedTestID = cleanseAccessCodeTestID(testId);

		Logger.log(1, "validating cleansedTestID {}", cleansedTestID);
		if (isPinValueValid(cleansedTestID) == false)
		{
			return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongPinFormat_ID(), error);
		}

		Logger.log(1, "checking testCode {}", testCode);
		if (testCode == null || testCode.length() < 2)
		{
			// Access code is not formatted correctly
			return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongTestCodeFormat_ID(), error);
		}
		Logger.log(1, "testCode:{} OK", testCode);

  		
  		// we create the test object and immediately load it into the testMgr.currentTest
     		setCurrentTest(new TELLTest( cleansedTestID, cleanseAccessCodeTestID(testCode), getResourceMgr()));
     		
     		Logger.log(2, "loading test for pin:{} access code:{}", getCurrentTest().getPin(), getCurrentTest().getAccessCode());
     		
     		StringBuilder testContent = new StringBuilder();
     		if (getCurrentTest().load(error,testContent, false) == false)
     		{
     			return false;
     		}
     		
     		// then we have create the executionQueue, so the test.build() method can do its thing
     		currentExecutionQueue = new ExecutionQueue (resourceMgr, false);
    		currentExecutionQueue.setDownloadDelegate(delegate);
     		
     		// we ask the test to traverse it's structure and call all the relevant methods of the execution queue
     		// construct
     		getCurrentTest().build(currentExecutionQueue);
     	
 		
 		Logger.log(3, "test {}", currentExecutionQueue);
 		for(String line : currentExecutionQueue.toArrayString()){
 			Logger.log(3, line);
 		}

		return true;
	}
	
	/**
	 * Requires a test loaded by initTest, initTestX or restoreTest, since the call goes straight
	 * to getCurrentTest().
	 */
	public boolean startTest(Result error) throws IOException
	{
		return getCurrentTest().startTest(error);
	}
	
	public boolean startTest() throws IOException
	{
		// A fresh Result is created and then discarded, so callers of this overload learn of
		// failure only through the return value.
		Result error = new Result();
		return getCurrentTest().startTest(error);
	}
	
	/**
	 * Builds the upload history from the descriptors in every pin directory on disk, not from
	 * memory. An entry is kept only if its descriptor loads, its master call id is non-empty, it
	 * matches testCode when a filter applies, it is not cancelled, and, for finalized or aborted
	 * calls, it has not passed the expiry limit.
	 */
	public ArrayList<UploadState> getUploadStatusInfo(String testCode) 
	{
		// A null testCode, or one shorter than two characters, disables filtering; this matches
		// the length rule used when loading tests.
		boolean applyFilter = (testCode != null && testCode.length()>=2);
		
		ArrayList<UploadState> uploadHistory = new ArrayList<UploadState>();
		

		// we will only retrieve all test status that are on the disk	
		String testsDirectory = FileStructure.getInstance().getMDTVarExamsPinsDirectory();
		
		List<String> allPath = FileMgr.getDirsInDir(testsDirectory);
		for(String pinPath:allPath )
		{
			String testPathStr = FileMgr.appendPathComponentToPath(pinPath, testsDirectory);
		
			TestDescriptor td = TestDescriptor.getReadOnlyCopy(testPathStr);
			if (td != null)
			{
				String testCodeStr = td.getTestCode();
				String masterCallId = td.getMasterCallId();
				if(  masterCallId != null && masterCallId.length()>0){
					boolean include = false;
					
					if(applyFilter){
						include =  testCode.equals(testCodeStr);
					}else
					{
						include = true;
					}
					// The limit is read and parsed for each descriptor; a non-numeric config value
					// makes parseLong throw NumberFormatException out of this method.
					long expiredDayLimit = Long.parseLong(AppConfig.getInstance().getExpiredTestDayLimit()) * 1000;
					
					// Finalized calls expire relative to their upload completion date, and aborted
					// calls relative to their start date. A call is expired once now is after that
					// date plus the limit, and an invalid date skips the check. Expiry can only
					// clear include, so an entry already filtered out stays out.
					if(td.getCallState().equals(TestMgr.getCallStateFinalizedName())){
						if(DateUtil.isValidDate(td.getUploadCompletedDate().getDate()))
						{
							Date currentDate = new Date();
							Date expDate = td.getUploadCompletedDate().getDate();
							Date calculatedExpDate = new Date(expDate.getTime() + expiredDayLimit);
							boolean isCallExpired = currentDate.after( calculatedExpDate );
							
							if(isCallExpired){
								include = false;
							}
						}
					}else if(td.getCallState().equals(TestMgr.getCallStateAbortedName())){
						if(DateUtil.isValidDate(td.getStartDate().getDate()))
						{
							Date currentDate =  new Date() ;
							Date expDate = td.getStartDate().getDate();
							Date calculatedExpDate = new Date(expDate.getTime() + expiredDayLimit);
							boolean isCallExpired = currentDate.after( calculatedExpDate );
							
							if(isCallExpired){
								include = false;
							}
						}
					}
					else if(td.getCallState().equals(TestMgr.getCallStateCancelledName())){
						// Cancelled calls are never listed, whatever their dates or the filter;
						// states other than finalized, aborted and cancelled get no expiry check.
						include = false;
					} 
					
					if(include)
					{
						UploadState uploadState = new UploadState();
						uploadState.setTestCode(testCodeStr);
						// The descriptor's test id is preferred, and the pin is used only when the
						// id is empty.
						if(td.getTestID().length()>0){
							uploadState.setPin(td.getTestID());
						}else {
							uploadState.setPin(td.getPin());
						}
						
						// Finalized becomes COMPLETE. Otherwise fewer responses than questions is
						// TEST_UNFINISHED (for example 7 of 10), and 10 of 10 is PENDING.
						if(td.getCallState().equals(TestMgr.getCallStateFinalizedName())){
							uploadState.setUploadStatus(UploadState.UploadStatus.COMPLETE);
						}else{
							if(td.getResponseCnt() < td.getNumberOfQuestions()){
								uploadState.setUploadStatus(UploadState.UploadStatus.TEST_UNFINISHED);
							}else{
								uploadState.setUploadStatus(UploadState.UploadStatus.PENDING);
							}
						}
						
						uploadState.setStartDate(td.getStartDate().getDate());
						// The end date is optional and stays unset when the descriptor has none,
						// while the start date is always read.
						NSDate endDate = td.getEndDate();
						if(endDate != null){
							uploadState.setEndDate(td.getEndDate().getDate());
						}
						
						uploadHistory.add(uploadState);
					}
				}
			}

		}
		
		return uploadHistory;
	}

}
