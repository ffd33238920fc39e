/*
 * Defines the shared state that conversion steps and callbacks read and update while turning a
 * SiebelPropertySet into JSON or back. It holds the root property set and JSON value, and stacks
 * of JSON values and property sets with separate parent stacks. It also holds the next
 * ConvertorModule, one CallBackModule and the direction flag, and it classifies the current item
 * by loop kind, value type and class name. The clear methods drop the roots or empty the stacks.
 */
package com.garbeno.integration.util;

import com.garbeno.data.SiebelPropertySet;

import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public interface ConvertContext {
	public SiebelPropertySet getPS();
	public void clearPS();
	public void clearJson();
	public void clearStackPS();
	public void clearStackJson();
	
	public void setPS(SiebelPropertySet ps);
	public Object getJson();
	public void setJson(Object json);
	public Stack<Object> getStackJson();
	public void setStackJson(Stack<Object> stackJson);
	
	public Stack<SiebelPropertySet> getStackPS();
	public void setStackPS(Stack<SiebelPropertySet> stackPS);
	
	/**
	 * Takes the module itself, unlike ConvertorModule.setNextModule, which takes a context.
	 */
	public void setNextModule(ConvertorModule module);
	public ConvertorModule getNextModule();
	public void registerCallBack(CallBackModule module);
	public CallBackModule getCallBack();
	public boolean isPSToJson();
	public void setFlagPSToJson(boolean psToJson);
	public String getCurrProp();
	public void setCurrProp(String currProp);
	
	public String getPsType();
	public void setPsType(String psType);
	public SiebelPropertySet getCurrPS();
	public void setCurrPS(SiebelPropertySet currPS);
	public List<SiebelPropertySet> getArrayPS();
	public void setArrayPS(List<SiebelPropertySet> arrayPS);
	
	public ConvertorEnum.loop getLoop();
	public void setLoop(ConvertorEnum.loop loop);
	public ConvertorEnum.type getType();
	public void setType(ConvertorEnum.type type);
	public ConvertorEnum.JSONParamTypes getClassName();
	public void setClassName(ConvertorEnum.JSONParamTypes className);
	
	public Stack<Object> getStackParentJson();
	public void setStackParentJson(Stack<Object> stackParentJson);
	public Stack<SiebelPropertySet> getStackParentPS();
	public void setStackParentPS(Stack<SiebelPropertySet> stackParentPS);

	public SiebelPropertySet getEmptyPS();
	public JSONObject getEmptyJson();
	
	public Object getCurrJson();
	public void setCurrJson(Object currJson);
	
	public boolean isHasChild();
	public void setHasChild(boolean hasChild); 
	
	public String getErrMsg();
	public void setErrMsg(String errMsg);
}
