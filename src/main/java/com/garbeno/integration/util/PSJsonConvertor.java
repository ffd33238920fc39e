package com.garbeno.integration.util;

import com.garbeno.data.SiebelPropertySet;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Convertor will convert Siebel PropertySet into Java JSONObject or vice-versa
 * 
 * In case of JSON->PS, the wrapper tag can be set as default into the convertor and the 
 * convertor will create the PS with the root node of the wrapper tag name
 *
 */
public class PSJsonConvertor extends AbstractConvertorModule implements CallBackModule{

	/**
	 * this is the property where value of leaf node in Siebel PS will be stored
	 */
	private String key="elem__value";
	
	private String wrapName = "RespBody";
	
	@Override
	public boolean initContext(ConvertContext context) {
		if(context==null){
			SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.initContext", "Input to PS<->JSON convertor is null");
			PSJsonContext ctx  = new PSJsonContext();
			ctx.setErrMsg("PSJSONConvertor.initContext: Input to PS<->JSON convertor is null");
			return false;
		}else{
			
			// The missing side of the target direction is created empty. A missing source is an
			// error.
			if(context.getPS()==null){				
				if(context.isPSToJson()){
					SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.initContext", "Input property set is null");
					context.setErrMsg("PSJSONConvertor.initContext: Input property set is null");
					return false;
				}else
					context.setPS(new SiebelPropertySet());
			}
			
			if(context.getJson()==null){
				if(!context.isPSToJson()){
					SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.initContext", "Input json object is null");
					context.setErrMsg("PSJSONConvertor.initContext: Input json object is null");
					return false;
				}else
					context.setJson(new JSONObject());
			}
			
			/*
			 * stacks of the json and PS nodes being visited, plus stacks of their parents
			 */
			Stack stackJson = new Stack();
			Stack stackParentJson = new Stack();
			// Both walks start with the root on the node stack and an empty parent stack.
			stackJson.push(context.getJson());
			context.setStackJson(stackJson);
			context.setStackParentJson(stackParentJson);
			
			Stack stackPS = new Stack();
			Stack stackParentPS = new Stack();
			stackPS.push(context.getPS());
			context.setStackPS(stackPS);
			context.setStackParentPS(stackParentPS);
			
			return true;
		}
		
	}

	@Override
	public boolean convert(ConvertContext context) throws Exception{
		if(context==null){
			SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.initContext", "Input json object is null");
			if(context==null)
				context = new PSJsonContext();
			context.setErrMsg("PSJSONConvertor.convert: Input for PS<->JSON convertor is null");			
			return false;
		}else{
			if(context.isPSToJson()){
				return convertPSToJson(context);
			}
			else{
				/* if the input json is an array like [{},{}], the root PS is typed as a list of the wrapper
				 */
				if(context.getJson()!=null && context.getJson().getClass().getName().contains("JSONArray"))
					context.getStackPS().peek().setType("ListOf"+getWrapName());
				else
					context.getStackPS().peek().setType(getWrapName());
				
				return convertJsonToPS(context);
			}
		}
	}

	
	private boolean convertJsonToPS(ConvertContext context) throws Exception{
		while(!context.getStackJson().empty()){
			Object currJson = context.getStackJson().peek();
			SiebelPropertySet currPS = context.getStackPS().peek();
						
			// An empty marker means every child of the level below it is done. This pops the
			// marker pair and the finished node's json. If no json remains, the root is finished.
			// Otherwise the finished node comes off the parent stack and is added to the next
			// parent.
			if(currPS.getType().equalsIgnoreCase("empty")){
				context.getStackPS().pop();
				context.getStackJson().pop();
				context.getStackJson().pop();
				
				currPS = context.getStackPS().pop();
				if(context.getStackJson().empty()){
					break;
				}				
				
				SiebelPropertySet listPS = context.getStackParentPS().pop();
				context.getStackParentPS().peek().addChild(listPS);
				continue;
			}
			
			/*
			 * a list PS paired with a JSONArray: every element of the array becomes a child PS
			 * typed with the list's item name
			 */
			else if(currPS.getType().startsWith("ListOf") && currJson.getClass().getName().equalsIgnoreCase(JSONArray.class.getName())){	
				
				// E.g. ListOfItem gives item type Item.
				String keyName = currPS.getType().replaceFirst("ListOf","");				
				// The list becomes the parent of its items, and the marker pair below them closes
				// it once all items are added.
				context.getStackParentPS().push(currPS);				
				context.getStackJson().push(context.getEmptyJson());
				context.getStackPS().push(context.getEmptyPS());
				
				
				// Elements are pushed last first, so the first element is on top and handled
				// first. Every element must be a JSONObject, or the cast fails.
				for(int i=((JSONArray)currJson).length()-1;i>=0;i--){
					JSONObject child = (JSONObject)((JSONArray)currJson).get(i);
					SiebelPropertySet svalue = new SiebelPropertySet();
					svalue.setType(keyName);
					context.getStackPS().push(svalue);
					context.getStackJson().push(child);
				}
				continue;
			}
			
			/*
			 * a bare JSONArray is wrapped into a JSONObject under an empty key and handed to the call back
			 */
			else if(currJson.getClass().getName().equalsIgnoreCase(JSONArray.class.getName())){
				// Wrapping under the key "" makes the call back see an empty property name, so the
				// list gets typed ListOf plus the wrap name.
				context.setCurrJson(new JSONObject().putOnce("",currJson));
				context.setCurrProp("");
				// Class names map to constants by dropping dots and upper-casing, e.g.
				// org.json.JSONArray to ORGJSONJSONARRAY. A class with no matching constant makes
				// valueOf throw IllegalArgumentException.
				context.setClassName(ConvertorEnum.JSONParamTypes.valueOf(currJson.getClass().getName().replace(".","").toUpperCase()));
				if(!context.getCallBack().processCallBack(context)){
					return false;
				}
			}
			
			else{
				Iterator<String> itr = ((JSONObject)currJson).keys();
				JSONObject remainingKeys = new JSONObject();				
				context.setCurrJson(currJson);
				Object value = null;
				String key = null;
				
				/*
				 * In first pass, the iteration will be done and all the primitive types will be handled
				  and non-primitive types will be put into a temporary data thru which second iteration will be done.
				 */
				while(itr.hasNext()){
					key =itr.next();
					value = ((JSONObject)context.getCurrJson()).get(key);
					if(value==null)
						continue;
					ConvertorEnum.JSONParamTypes className = ConvertorEnum.JSONParamTypes.valueOf(value.getClass().getName().replace(".","").toUpperCase());					       
					context.setClassName(className);
					
					switch (className){
						case ORGJSONJSONOBJECT:
						case ORGJSONJSONARRAY:
							// Only the key is kept; the second pass reads the value again from the
							// current json.
							remainingKeys.put(key,"");
						break;
						default:
							context.setCurrProp(key);
							if(!context.getCallBack().processCallBack(context)){
								return false;
							}
					}
				}
				
				itr = remainingKeys.keys();
				key = null;
				/*
				 * In second pass, the iteration will be done and all the non-primitive types will be handled
				  with helps of data from first pass
				 */
				while(itr.hasNext()){
					key = itr.next();
					value = ((JSONObject)context.getCurrJson()).get(key);
					if(value==null)
						continue;
					ConvertorEnum.JSONParamTypes className= ConvertorEnum.JSONParamTypes.valueOf(value.getClass().getName().replace(".","").toUpperCase());					       
					context.setClassName(className);
					
					switch (className){
						case ORGJSONJSONOBJECT:
						case ORGJSONJSONARRAY:												
							context.setCurrProp(key);
							if(!context.getCallBack().processCallBack(context)){
								return false;
							}
						break;
						default:
							break;
					}
					
				}
			}
			/*
			 * when the call back pushed children, the current node stays on the stack until they are done
			 */
			if(context.isHasChild()){
				context.setHasChild(false);
			}
			else{
				// A node with nothing to attach to is the root, and it is kept on the parent stack
				// as the result.
				if(context.getStackParentPS().empty()){
					context.getStackParentPS().push(context.getStackPS().pop());
				}else{
					context.getStackParentPS().peek().addChild(context.getStackPS().pop());
				}
				
				context.getStackJson().pop();
			}
		}

		// The root PS is the only entry left on the parent stack.
		context.setPS(context.getStackParentPS().pop());
		return true;
	}
	
	private boolean convertPSToJson(ConvertContext context) throws Exception{
		while(!context.getStackPS().empty()){
			
			boolean skipWrapper = false;
			String currWrapper = null;
			SiebelPropertySet currPS = context.getStackPS().peek();			
			// A type ending in __SKIP__WRAPPER adds no JSON level of its own: its properties are
			// skipped, it is not pushed as a parent, and the marker is removed from the key it is
			// written under.
			if(currPS.getType().endsWith("__SKIP__WRAPPER")){
				skipWrapper = true;
			}
			
			/*
			 * an empty marker PS closes a level whose children have all been processed
			 */
			if(currPS.getType().equalsIgnoreCase("empty")){
				context.getStackPS().pop();
				context.getStackJson().pop();
				
				currPS = context.getStackPS().pop();
				context.getStackJson().pop();
				
				if(context.getStackPS().empty()){
					break;
				}
				// The finished object is attached to the object below it only when that one
				// exists. With a single entry left, it is the root result and stays for the final
				// pop. accumulate turns a repeated key into an array, so two sibling Item children
				// give "Item":[{..},{..}]. Below it may also be the JSONArray of a root list, which
				// takes the object as its next element.
				if(context.getStackParentJson().size()>1){
					Object currJsonObject= context.getStackParentJson().pop();
					if(context.getStackParentJson().peek() instanceof JSONArray){
						((JSONArray)context.getStackParentJson().peek()).put(currJsonObject);
						continue;
					}
					context.setPsType(currPS.getType());
					context.getCallBack().preProcessJsonObj(context);
					((JSONObject)context.getStackParentJson().peek()).accumulate(trimMarkers(context.getPsType(),skipWrapper), currJsonObject);
				}
				continue;
			}
						
			if(currPS.getType().startsWith("ListOf")){
				boolean generateJSONArray = false;
				
				// E.g. ListOfItem gives Item.
				String keyName = currPS.getType().trim().replaceFirst("ListOf","");
				if(keyName.contains("__Primitive")){
					generateJSONArray = true;					
				}else{
					int currPSChildCount = currPS.getChildCount();
					
					if(currPSChildCount>0){
						int size = currPS.getChildCount();
						String keyNameTrimmed = trimMarkers(keyName, skipWrapper);
						generateJSONArray = true;
						for(int i=0;i<size;i++){
							if(!currPS.getChild(i).getType().trim().contentEquals(keyNameTrimmed)){
								generateJSONArray = false;
								break;
							}
						}
					}
				}
				
				if(!generateJSONArray){
					// treat it as a normal pS and program continue falls into that.
				}else {
					JSONObject parentJson = null;
					
					int currPSChildCount = currPS.getChildCount();
					
					/*
					 * with a skipped wrapper only the first child is used
					 */
					if(skipWrapper && currPSChildCount>1)
						currPSChildCount =1;
					
					String keyNameTrimmed = currPS.getType();
					boolean extractChildFromArray = false;
					// E.g. ListOffields__Primitive becomes ListOffields.
					if(keyNameTrimmed.contains("__Primitive")){
						keyNameTrimmed = keyNameTrimmed.replace("__Primitive","");
						extractChildFromArray = true;
					}
						
					
					/*
					 * if there are no children then an empty JSONArray is put under the list name
					 */
					if(currPSChildCount==0){
						
						context.setPsType(trimMarkers(keyNameTrimmed.replaceFirst("ListOf",""),skipWrapper));
						context.getCallBack().preProcessJsonObj(context);
						
						String key = context.getPsType();
						
						// A primitive list at the root yields an object holding only the empty
						// array.
						if(context.getStackParentJson().empty()){
							context.getStackParentJson().push(new JSONObject().put(key, new JSONArray()));
						}
						else
							((JSONObject)context.getStackParentJson().peek()).put(key, new JSONArray());
						
						context.getStackJson().pop();
						context.getStackPS().pop();
						
						continue;
					}

					// The list PS is replaced on the stack by its children.
					context.getStackJson().pop();
					context.getStackPS().pop();
					
					
					/*
					 * primitive lists: the single property of each child is appended
					 * to an array on the parent json
					 */
					if(extractChildFromArray){
						// A primitive list at the root needs an object to hold the array.
						if(context.getStackParentJson().isEmpty())
							context.getStackParentJson().push(new JSONObject());
						
						// The parent json is pushed so the call back writes the array into it
						// under the item name.
						context.getStackJson().push(context.getStackParentJson().peek());
						
						// Children are visited from index 0 up. Only each child's
						// first property is used, and its name must carry a type prefix, e.g.
						// number_elem__value.
						for(int i=0;currPSChildCount>0;i++){
							SiebelPropertySet child = currPS.getChild(i);
							context.getStackPS().push(child);
							context.setLoop(ConvertorEnum.loop.array);						
							context.setCurrProp(child.getFirstProperty());
							if(!context.getCallBack().processCallBack(context)){
								return false;
							}
							context.getStackPS().pop();
							currPSChildCount--;
						}
						/*
						 * the parent json pushed above is removed again
						 */
						context.getStackJson().pop();
					}
					else{
						// A list at the root gets a JSONArray as the result holder, unless the
						// wrapper is skipped. The list PS is pushed back above a marker so its
						// level is closed after the items.
						if(context.getStackParentJson().isEmpty()){
							if(skipWrapper==false)
								context.getStackParentJson().push(new JSONArray());
							
							context.getStackJson().push(new JSONObject());
							
							currPS.setType(keyNameTrimmed);						
							context.getStackPS().push(currPS);						
							
							context.getStackJson().push(context.getEmptyJson());
							context.getStackPS().push(context.getEmptyPS());
						}
						else if(skipWrapper==false){
							parentJson = (JSONObject)context.getStackParentJson().peek();
						
							context.setPsType(keyNameTrimmed.replaceFirst("ListOf",""));
							context.getCallBack().preProcessJsonObj(context);						
							
							String key = context.getPsType();						
							// The empty array is put first so that accumulate, which appends to an
							// existing JSONArray, keeps even a single child of this list as an
							// array element rather than a plain object.
							parentJson.put(trimMarkers(key,skipWrapper), new JSONArray());						
						}
					}
					
					// Children are pushed last first, so child 0 ends on top of the stack and is
					// processed first.
					while(currPSChildCount>0){
						context.getStackJson().push(new JSONObject());
						context.getStackPS().push(currPS.getChild(currPSChildCount-1));
						currPSChildCount--;
					}
					currPSChildCount = currPS.getChildCount();
					while(currPSChildCount>0){
						// children are detached once they have been handled or pushed onto the stack
						currPS.removeChild(0);
						currPSChildCount--;
					}
					continue;
				}
			}
			
			
			/*
			 * process all the primitive properties in the level of currPS (not children)
			 */
			Enumeration<String> propNames=currPS.getPropertyNames();
			while(propNames.hasMoreElements() && skipWrapper==false){
				context.setLoop(ConvertorEnum.loop.prop);
				context.setCurrProp(propNames.nextElement());
				if(!context.getCallBack().processCallBack(context)){
					return false;
				}
			}
			
			int size = currPS.getChildCount();
			/*
			 * if there are no children, then pop the current ps and json from stack
			 */
			if(size==0){
				
				// A leaf at the root becomes the result.
				if(context.getStackParentJson().empty()){
					context.getStackParentJson().push(context.getStackJson().pop());
				}					
				else{
					if(context.getStackParentJson().peek().getClass().getSimpleName().contains("JSONArray")){
						JSONArray parentArr = (JSONArray)context.getStackParentJson().peek();
						parentArr.put(context.getStackJson().pop());
					}
					else{
						if(skipWrapper==false){
							context.setPsType(currPS.getType());
							context.getCallBack().preProcessJsonObj(context);
							((JSONObject)context.getStackParentJson().peek()).accumulate(trimMarkers(context.getPsType(),skipWrapper), context.getStackJson().pop());
						}else
							context.getStackJson().pop();							
					}
				}
					
				context.getStackPS().pop();
				continue;
			}
			
			// The current json becomes the parent of its children. The empty marker pair goes
			// beneath the children, so this level is closed only after all of them are done.
			if(skipWrapper==false){
				context.getStackParentJson().push(context.getStackJson().peek());
				context.getStackJson().push(context.getEmptyJson());
				context.getStackPS().push(context.getEmptyPS());
			}
			
			while(size>0){					
				context.getStackJson().push(new JSONObject());
				context.getStackPS().push(currPS.getChild(size-1));
				size--;
			}
			size = currPS.getChildCount();
			while(size>0){
				// children are detached once they have been pushed onto the stack
				currPS.removeChild(0);
				size--;
			}
		}
		// The result is the bottom entry of the parent stack.
		context.setJson(context.getStackParentJson().pop());
		return true;
	}

	@Override
	public void setNextModule(ConvertContext context) {
		((PSJsonContext)context).setNextFlowModule(ConvertorEnum.flow.end);
	}

	@Override
	public boolean processCallBack(ConvertContext context) throws Exception{
		// The convertor is its own call back; the direction of the context picks the handler.
		if(context.isPSToJson()){
			return this.processCallBackForPSToJson(context);
		}else{
			return this.processCallBackForJsonToPS(context);
		}
		
	}
	
	private boolean processCallBackForJsonToPS(ConvertContext context) throws Exception{
		ConvertorEnum.JSONParamTypes className = context.getClassName();
		
		Object currVal = ((JSONObject)context.getCurrJson()).get(context.getCurrProp());
		
		String value = null;
		switch (className){
			
			case ORGJSONJSONOBJECT:
				// This runs only on the first nested value of a node. It makes the node a parent
				// and pushes the marker pair that closes it after all its children.
				if(!context.isHasChild()){
					context.setHasChild(true);
					context.getStackParentPS().push(context.getStackPS().peek());
					
					context.getStackJson().push(context.getEmptyJson());
					context.getStackPS().push(context.getEmptyPS());
				}
				JSONObject json = (JSONObject)currVal;
				SiebelPropertySet svalue = new SiebelPropertySet();
				svalue.setType(context.getCurrProp());
				
				context.getStackPS().push(svalue);
				context.getStackJson().push(json);
			break;
			case ORGJSONJSONARRAY:
				
				/*
				 * an empty array adds nothing to the PS
				 */
				if(((JSONArray)currVal).length()<=0)
					break;
				
				svalue = new SiebelPropertySet();
				
				if(context.getCurrProp() == null || context.getCurrProp().trim().isEmpty())
					svalue.setType("ListOf"+getWrapName());
				else
					svalue.setType("ListOf"+context.getCurrProp());
				
				
				/*
				 * an array of JSONObjects is pushed as a list PS and expanded later by the main loop;
				 * an array of primitives becomes a list PS with one child per value right away
				 */
				if(((JSONArray)currVal).get(0).getClass().getName().equalsIgnoreCase(JSONObject.class.getName())){
					if(!context.isHasChild()){
						context.setHasChild(true);
						context.getStackParentPS().push(context.getStackPS().peek());
						
						context.getStackJson().push(context.getEmptyJson());
						context.getStackPS().push(context.getEmptyPS());
					}
					
					context.getStackPS().push(svalue);				
					// The array itself is paired with the ListOf PS so the main loop expands it
					// into one child per element.
					context.getStackJson().push(((JSONObject)context.getCurrJson()).get(context.getCurrProp()));
					break;
				}
				
				context.getStackPS().push(svalue);
			
				for (Object item : (JSONArray) currVal) {
					className = ConvertorEnum.JSONParamTypes.valueOf(item.getClass().getName().replace(".","").toUpperCase());					       
					svalue = new SiebelPropertySet();
					svalue.setType(context.getCurrProp());
					
					value = processPrimitiveJsonToPS(className,item);
					// A JSON null yields an item PS with no value property.
					if(!value.equalsIgnoreCase("SBL__NULL__VAL")){
						svalue.setProperty(getKey(), value);
					}
					context.getStackPS().peek().addChild(svalue);
				}
				
				svalue = context.getStackPS().pop();
				
				if(!context.isHasChild()){
					context.getStackPS().peek().addChild(svalue);
				}
				else
					context.getStackParentPS().peek().addChild(svalue);
				
				svalue = null;
				break;
			default:
				value = processPrimitiveJsonToPS(className,currVal);
				// A JSON null leaves the property unset.
				if(!value.equalsIgnoreCase("SBL__NULL__VAL")){
					context.getStackPS().peek().setProperty(context.getCurrProp(), value);
				}
				break;
		}
		return true;
	}
	
	private String processPrimitiveJsonToPS(ConvertorEnum.JSONParamTypes className, Object currVal){
		String value = null;
		switch (className){		
			case JAVALANGINTEGER:
				value = Integer.toString(((Integer)currVal).intValue());
				break;
			case JAVALANGFLOAT:
				value = Float.toString(((Float)currVal).floatValue());
				break;
			case JAVALANGDOUBLE:
				value = Double.toString(((Double)currVal).doubleValue());
				break;
			case JAVALANGBOOLEAN:
				value = Boolean.toString(((Boolean)currVal).booleanValue());
				break;
			case JAVALANGLONG:
				value = Long.toString(((Long)currVal).longValue());
				break;
			case JAVALANGSHORT:
				value = Short.toString(((Short)currVal).shortValue());
				break;
			case JAVALANGBYTE:
				value = Byte.toString(((Byte)currVal).byteValue());
				break;
			case JAVALANGCHAR:
				value = Character.toString(((Character)currVal).charValue());
				break;
			case JAVALANGSTRING:
				value = new String((String)currVal);
				break;
			// The null marker makes callers drop the property instead of storing text.
			case ORGJSONJSONOBJECT$NULL:
				value = "SBL__NULL__VAL";
				break;
			default:break;
			}
		return value;
	}
	
	private boolean processCallBackForPSToJson(ConvertContext context) throws Exception
	{
		
		Object value = new String("");
		Class c = String.class;
		String currProp = context.getCurrProp().trim();
		
		/*
		 * property names carry the json type as a prefix, e.g. string_Name:
		 * prefix[0] is the json type, prefix[1] the json key
		 */
		String[] prefix = new String[]{ConvertorEnum.type.STRING.toString(),""}; 
		// The name is split at the first underscore: string_First_Name gives type string and key
		// First_Name. An unknown type prefix makes valueOf throw, which is rethrown with the
		// message. A name without an underscore returns false.
		if(currProp.contains("_")){
			int index = currProp.indexOf("_");
			try{
				prefix[0] = currProp.substring(0, index);
				ConvertorEnum.type.valueOf(prefix[0].trim().toUpperCase());
				prefix[1] = currProp.substring(index+1,currProp.length());
				// E.g. number_elem__value on a PS typed fields is written under the key fields.
				if(prefix[1].trim().equalsIgnoreCase(getKey())){
					/* a leaf value stored under the key property takes the PS type as its json key
					 */
					prefix[1] = context.getStackPS().peek().getType();
				}
				
			}catch(Exception e){
				String errMsg = "The input property "+currProp+"does not contain prefix info of json data type to apply conversion. For example string_"+currProp;
				SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.processCallBackForPSToJson", errMsg);
				context.setErrMsg("PSJSONConvertor.processCallBackForPSToJson: "+errMsg);
				throw new Exception("PSJSONConvertor.processCallBackForPSToJson: "+errMsg,e);
			}
		}else{
			String errMsg = "The input property "+currProp+"does not contain prefix info of json data type to apply conversion. For example string_"+currProp;			
			SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.processCallBackForPSToJson", errMsg);
			context.setErrMsg("PSJSONConvertor.processCallBackForPSToJson: "+errMsg);
			return false;
		}
		
		switch(ConvertorEnum.type.valueOf(prefix[0].trim().toUpperCase())){
			case STRING:
				c = String.class;
				value = new String(context.getStackPS().peek().getProperty(currProp).trim());
				break;
			case BOOLEAN:
				c = Boolean.class;
				String valStr = context.getStackPS().peek().getProperty(currProp);
				// Only true, Y and Yes, or false, N and No, are recognized, in any case; any other
				// value is an error.
				if(valStr.trim().equalsIgnoreCase("true") || valStr.trim().equalsIgnoreCase("Y") || valStr.trim().equalsIgnoreCase("Yes"))
					value = Boolean.TRUE;
				if(valStr.trim().equalsIgnoreCase("false") || valStr.trim().equalsIgnoreCase("N") || valStr.trim().equalsIgnoreCase("No"))
					value = Boolean.FALSE;
				if(value instanceof String){
					String errMsg = "The value of property "+currProp+" is not one of true, Y, Yes, false, N or No";
					SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.processCallBackForPSToJson", errMsg);
					context.setErrMsg("PSJSONConvertor.processCallBackForPSToJson: "+errMsg);
					throw new Exception(errMsg);
				}
				break;
			case INTEGER:
			// number is parsed as an Integer, so the text must be a whole number in int range; 2.5
			// fails here.
			case NUMBER:
				try{
					c = Integer.class;
					value = Integer.parseInt(context.getStackPS().peek().getProperty(currProp));
				}catch(NumberFormatException e){
					String errMsg = "NumberFormatException occurred while converting property "+currProp+" to integer data type. "+currProp+" may not ba proper numeric value";
					SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.processCallBackForPSToJson", errMsg);
					context.setErrMsg("PSJSONConvertor.processCallBackForPSToJson: "+errMsg);
					throw new Exception(errMsg,e);
				}
				break;
			case LONG:
				try{
					c = Long.class;
					value = Long.parseLong(context.getStackPS().peek().getProperty(currProp));
				}catch(NumberFormatException e){
					String errMsg = "NumberFormatException occurred while converting property "+currProp+" to Long data type. "+currProp+" may not ba proper numeric value";
					SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.processCallBackForPSToJson", errMsg);
					context.setErrMsg("PSJSONConvertor.processCallBackForPSToJson: "+errMsg);
					throw new Exception(errMsg,e);
				}
				break;
			case FLOAT:
				c = Float.class;
				try{
					value = Float.parseFloat(context.getStackPS().peek().getProperty(currProp));
				}catch(NumberFormatException e){
					String errMsg = "NumberFormatException occurred while converting property "+currProp+" to float data type. "+currProp+" may not ba proper numeric value";
					SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.processCallBackForPSToJson", errMsg);
					context.setErrMsg("PSJSONConvertor.processCallBackForPSToJson: "+errMsg);
					return false;
				}
				break;
			case DOUBLE:
				try{
					c = Double.class;
					value = Double.parseDouble(context.getStackPS().peek().getProperty(currProp));
				}catch(NumberFormatException e){
					String errMsg = "NumberFormatException occurred while converting property "+currProp+" to double data type. "+currProp+" may not ba proper numeric value";
					SiebelTrace.getInstance().trace(null, 1, "PSJSONConvertor.processCallBackForPSToJson", errMsg);
					context.setErrMsg("PSJSONConvertor.processCallBackForPSToJson: "+errMsg);
					throw new Exception(errMsg,e);
				}
				break;
			default:
				break;
		}		
		
		switch(context.getLoop()){
			case prop:
				((JSONObject)context.getStackJson().peek()).accumulate(prefix[1].trim(),c.cast(value));
				break;
			case array:
				context.setPsType(prefix[1].trim());
				context.getCallBack().preProcessJsonObj(context);
				prefix[1] = context.getPsType();
				// Values are appended to the array already under this key, after __Dn is stripped,
				// or a new array is started.
				if(((JSONObject)context.getStackJson().peek()).has(prefix[1].trim())){
					((JSONArray)((JSONObject)context.getStackJson().peek()).get(prefix[1])).put(c.cast(value));
				}else{
					JSONArray arr =  new JSONArray();
					arr.put(c.cast(value));
					((JSONObject)context.getStackJson().peek()).put(prefix[1], arr);
				}
				break;
			default: break;
		}
		return true;
	}

	@Override
	public boolean preProcessJsonObj(ConvertContext context) throws Exception{
		// strips the duplicate tag suffix such as __D2
		context.setPsType(context.getPsType().replaceFirst("__D[1-9]\\d{0,1}", ""));

		return true;
	}
	/**
	 * @return the key
	 */
	@Override
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	@Override
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the wrapName
	 */
	@Override
	public String getWrapName() {
		return wrapName;
	}

	/**
	 * @param wrapName the wrapName to set
	 */
	@Override
	public void setWrapName(String wrapName) {
		this.wrapName = wrapName;
	}
	
	public String trimMarkers(String psType, boolean skipWrapper){
		
		// Only the first occurrence is removed, and only when the wrapper is skipped.
		if(skipWrapper){
			psType = psType.replaceFirst("__SKIP__WRAPPER", "");
		}
		
		return psType;
	}
	
	/**
	 * Converts a root with a float status and a __Primitive list of two fields, then prints the PS
	 * and the resulting JSON, or the error when the conversion fails.
	 */
	public static void main(String[] args){
		SiebelPropertySet ps = new SiebelPropertySet();
		ps.setType("0");
		ps.setProperty("float_status", "2.345");
	
		SiebelPropertySet psArr = new SiebelPropertySet();
		psArr.setType("ListOffields__Primitive");
		SiebelPropertySet pscomp1 = new SiebelPropertySet();
		pscomp1.setType("fields");
		pscomp1.setProperty("number_elem__value","11551");
		SiebelPropertySet pscomp2 = new SiebelPropertySet();
		pscomp2.setType("fields");
		pscomp2.setProperty("number_elem__value","22442");
		psArr.addChild(pscomp1);
		psArr.addChild(pscomp2);
		ps.addChild(psArr);
		
		
		JSONObject json = null;
		
		ConvertContext context = new PSJsonContext();
		context.setPS(ps);
		System.out.println(ps);
		
		context.setJson(new JSONObject());
		context.setFlagPSToJson(true);
		
		PSJsonConvertor convertor = new PSJsonConvertor();
		/*
		 * the convertor serves as its own call back module
		 */
		context.registerCallBack(convertor);
		convertor.initContext(context);
		
		try {
			if(!convertor.convert(context)){
				System.out.println(context.getErrMsg());
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		json =(JSONObject) context.getJson();
		System.out.println(json);
		
	}
}
