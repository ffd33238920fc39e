/*
 * Holds the mutable state of one conversion and implements ConvertContext with field getters,
 * setters and clear methods, plus an extra flow-stage field. The constructor creates empty JSON
 * and property set stacks and sets the flow stage to start. It also builds one empty JSONObject
 * and one empty property set typed "empty". The parent stacks, array list, roots and current items
 * stay null until they are set, and the direction defaults to property set to JSON.
 */
package com.garbeno.integration.util;

import com.garbeno.data.SiebelPropertySet;

import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class PSJsonContext extends AbstractConvertorContext {
	private String currProp=null;
	/**
	 * Starts as an empty string, not null, so getErrMsg returns text even before any error is set.
	 */
	private String errMsg = "";
	private String psType="";
	private SiebelPropertySet currPS=null;
	private Object currJson=null;
	private List<SiebelPropertySet> arrayPS=null;
	private SiebelPropertySet ps=null;
	/**
	 * emptyPS and emptyJson are built once, and their getters return the same instance on every
	 * call, so a change made through one caller is seen by all.
	 */
	private SiebelPropertySet emptyPS=null;
	private Object json=null;
	private JSONObject emptyJson=null;
	private ConvertorModule module=null;
	private CallBackModule callBack=null;
	/**
	 * True by default, so the context reports property set to JSON until setFlagPSToJson(false) is
	 * called.
	 */
	private boolean psToJson=true;
	private boolean hasChild = false;
	private Stack<Object> stackJson=null;
	/**
	 * Not created by the constructor; getStackParentJson and getStackParentPS return null until
	 * their setters run.
	 */
	private Stack<Object> stackParentJson=null;
	private Stack<SiebelPropertySet> stackPS=null;
	private Stack<SiebelPropertySet> stackParentPS=null;
	/**
	 * Not declared in ConvertContext, so code holding only the interface must cast to reach this
	 * flow stage.
	 */
	private ConvertorEnum.flow nextFlowModule=null;
	private ConvertorEnum.loop loop=null;
	private ConvertorEnum.type type=null;
	private ConvertorEnum.JSONParamTypes className=null;

	public PSJsonContext() {
		stackJson=new Stack<Object>();
		stackPS=new Stack<SiebelPropertySet>();
		nextFlowModule=ConvertorEnum.flow.start;
		emptyJson=new JSONObject();
		emptyPS=new SiebelPropertySet();
		emptyPS.setType("empty");
	}
	
	public void setNextFlowModule(ConvertorEnum.flow nextFlowModule) {
		this.nextFlowModule = nextFlowModule;
	}
	
	public ConvertorEnum.flow getNextFlowModule() {
		return nextFlowModule;
	}

	@Override
	public void clearPS() { this.ps = null; }

	@Override
	public void clearJson() {
		this.json = null;
	}

	/**
	 * clear() empties the existing stack object rather than replacing it, so a stack obtained
	 * earlier from getStackPS or getStackJson is empty afterwards too.
	 */
	@Override
	public void clearStackPS() { this.stackPS.forEach(n-> n=null); stackPS.clear();}
	public void clearStackJson() { this.stackJson.forEach(n-> n=null); stackJson.clear(); }

	/**
	 * Passing false switches the direction reported by isPSToJson to JSON to property set.
	 */
	@Override

	public void setFlagPSToJson(boolean flagPstoJson) { this.psToJson = flagPstoJson; }

	
	public String getCurrProp() {return currProp;}
	public void setCurrProp(String currProp) {this.currProp = currProp;}
	
	public String getPsType() {return psType;}
	public void setPsType(String psType) {this.psType = psType;}
	
	public SiebelPropertySet getCurrPS() {return currPS;}
	public void setCurrPS(SiebelPropertySet currPS) {this.currPS = currPS;}
	
	public List<SiebelPropertySet> getArrayPS() {	return arrayPS; }
	public void setArrayPS(List<SiebelPropertySet> arrayPS) {this.arrayPS = arrayPS;	}
	
	public ConvertorEnum.loop getLoop() {return loop;}
	public void setLoop(ConvertorEnum.loop loop) {this.loop = loop;}
	
	public ConvertorEnum.type getType() {return type;}
	public void setType(ConvertorEnum.type type) {this.type = type;}
	
	public ConvertorEnum.JSONParamTypes getClassName() {	return className; }
	public void setClassName(ConvertorEnum.JSONParamTypes className) { this.className = className;}
	
	public Stack<Object> getStackParentJson() { return stackParentJson; }
	public void setStackParentJson(Stack<Object> stackParentJson) {	this.stackParentJson = stackParentJson; }
	
	public Stack<SiebelPropertySet> getStackParentPS() {	return stackParentPS; }
	public void setStackParentPS(Stack<SiebelPropertySet> stackParentPS) { this.stackParentPS = stackParentPS;}
	
	/**
	 * Returns null after clearPS until setPS stores a new root.
	 */
	@Override
	public SiebelPropertySet getPS() { return ps; }

	@Override
	public void setPS(SiebelPropertySet ps) { this.ps = ps; }

	@Override
	public Object getJson() { return json; }

	@Override
	public void setJson(Object json) { this.json = json; }
	
	@Override
	public Stack<Object> getStackJson() { return stackJson; }
	
	@Override
	public void setStackJson(Stack<Object> stackJson) { this.stackJson = stackJson; }

	@Override
	public Stack<SiebelPropertySet> getStackPS() { return stackPS; }

	@Override
	public void setStackPS(Stack<SiebelPropertySet> stackPS) { this.stackPS = stackPS; }

	/**
	 * Only one next module is kept; each call replaces the previous one.
	 */
	@Override
	public void setNextModule(ConvertorModule module) { this.module=module; }

	@Override
	public ConvertorModule getNextModule() {
		return module;
	}

	/**
	 * Only one callback is kept; registering another replaces it.
	 */
	@Override
	public void registerCallBack(CallBackModule module) { this.callBack=module; }

	@Override
	public CallBackModule getCallBack() { return callBack; }

	@Override
	public boolean isPSToJson() { return psToJson; }

	@Override
	public SiebelPropertySet getEmptyPS() { return emptyPS; }
	
	@Override
	public JSONObject getEmptyJson() { return emptyJson; }

	@Override
	public Object getCurrJson() { return currJson; }
	@Override
	public void setCurrJson(Object currJson) { this.currJson = currJson; }

	@Override
	public boolean isHasChild() { return hasChild; }
	@Override
	public void setHasChild(boolean hasChild) { this.hasChild = hasChild;}

	@Override
	public String getErrMsg() {
		return errMsg;
	}

	@Override
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
