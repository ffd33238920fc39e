package com.garbeno.data;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSPropertySetEx;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

public class SiebelPropertySet implements Serializable {

    private static final String newline = System.getProperty("line.separator");
 
    private CSSPropertySetEx m_propertySet = null;
    private transient Enumeration m_enum = null;

    private boolean m_streamedData = false;

	/**
	 * Default constructor that creates an unconnected Property Set.
	 */
	public SiebelPropertySet() {

        m_propertySet = new CSSPropertySetEx();
	}

    /**
     * @param strEncoded - String representation of the CSSPropertySetEx object.
     */
	public SiebelPropertySet(String strEncoded) {
        CSSPropertySetEx ps = new CSSPropertySetEx();
        ps.decodeFromString(strEncoded);
        m_propertySet = ps;
    }
    
    public SiebelPropertySet(SiebelPropertySet psobj) throws SiebelException {

        if(psobj == null){
            throw new SiebelException(new CSSException(8716496, "SiebelPropertySet"));
        }
      
        m_propertySet = (psobj.getUnderlyingObject()).copy();
    }

    /**
     * @param propertySet - Underlying property set object to wrap.
     */
    public SiebelPropertySet(CSSPropertySetEx propertySet) {
        m_propertySet = propertySet;
    }


    public String getFileRef() {
        return m_propertySet.getFileRef();
    }

    public boolean setFileRef(String serverFileName){
        m_propertySet.setFileRef(serverFileName);
        return true;
    }

    public boolean isStreamed() {
        return m_streamedData;
    }

    public void setStreamed() {
        m_streamedData = true;
    }

    public int addChild(SiebelPropertySet siebChild){

        CSSPropertySetEx child = siebChild.getUnderlyingObject();
        return m_propertySet.addChild(child);
    }

    /**
	  * Returns a copy of the PropertySet
	  */
	public SiebelPropertySet copy() {
    
      CSSPropertySetEx propertySet = m_propertySet.copy();
        return new SiebelPropertySet(propertySet);
	}

    /**
     * Copies contents from a PropertySet to this object.
     *
     */
    public void copy(SiebelPropertySet siebPropertySet){
      CSSPropertySetEx propertySet = siebPropertySet.getUnderlyingObject();
      m_propertySet.copy(propertySet);
    }

	/**
	 * Returns the child PropertySet at the index
	 * @param index		Child property index
	 * return			PropertySet object
	 */
	public SiebelPropertySet getChild(int index){

       return new SiebelPropertySet(m_propertySet.getChild(index));
	}

	/**
	 * Returns the number of child nodes
	 *
	 * @return			nChildren
	 */
	public int getChildCount() {

        return (m_propertySet.getChildCount(null));
    }

	/**
	  * Returns the first property name in the propertyset
	  *
	  * return	strFirst	String - name of the first property
	  */
	public String getFirstProperty()
    {
        m_enum = m_propertySet.enumProperties();
        return (getNextProperty());
    }

    /**
	  * Returns the next property name in the propertyset, or "" when there is none
	  *
	  * return	strNext		String - name of the next property
	  */
	public String getNextProperty() {

        String propName = "";

        if (m_enum == null)
	    	m_enum = m_propertySet.enumProperties();

        if (m_enum.hasMoreElements())
            propName= (String)(m_enum.nextElement());

        return propName;
    }

    /**
	  * Returns the value of a property that has a string data type
      *
	  * @param name	 Name of the property
	  *
      * return value of the property.
	  */
	public String getProperty(String name) {
        return m_propertySet.getProperty(name);
    }

    /**
     * Returns the number of properties in the PropertySet.
     *
     * @return nProperties
     */
    public int getPropertyCount() {
      return m_propertySet.getPropertyCount();
    }

    /**
     * Returns the string value corresponding to the type of property set.
     *
     * return Type
     */
    public String getType(){
        return m_propertySet.getType();
    }

    /**
	  * Return the value of the property set.
	  *
	  * return value	String - data value
	  */
    public String getValue(){
        return m_propertySet.getValue();
    }

    /**
     * Returns flag indicating whether property set is represented by a string.
     *
     * return boolean
     */
    public boolean isStringValue(){

        return (m_propertySet.isStringValue());
    }

    /**
     * Returns flag indicating if property has a file reference.
     *
     * return boolean  File reference flag
     */
    public boolean isFileRef(){
        return (m_propertySet.isFileRef());
    }

    /**
     * Returns flag indicating whether property has a server reference.
     *
     * return boolean  Server reference flag
     */
    public boolean isFileReference(){
        return (m_propertySet.isFileReference());
    }

    /**
	 * Return the binary value of the property set.
	 *
	 * @return value  byte stream
	 */
    public byte[] getByteValue()  {
        return m_propertySet.getByteValue();
    }

  
    /**
     * Return the file reference of the property set.
     *
     * @return handle  File reference represented by a string.
     */

    public String getFileReference() {
       return (m_propertySet.getFileReference());
    }

    /**
     * Returns the stack trace
     *
     * @param ex	throwable
     * return  String   stack trace
     */
    public String getStackTrace(Throwable ex) {
        return (m_propertySet.getStackTrace(ex));
    }

	/**
	 * Inserts a child PropertySet at the index
	 *
  	 * @param siebPS		the source property set
	 * @param index		index to insert the property set to
     *
     * @return    True if the operation succeeds.
	 */
	public boolean insertChildAt(SiebelPropertySet siebPS, int index) {

        CSSPropertySetEx child = siebPS.getUnderlyingObject();
        m_propertySet.insertChildAt(child, index);
        return true;
    }


	/**
	 * Tests whether a property has a value or not.
	 *
     * @param name	     Property name.
     *
	 * @return True if a property exists.
     */
    public boolean propertyExists(String name){

        String prop = getProperty(name);
        if (prop == null)
			return false;
		return true;
    }

	/**
	 * Removes a child PropertySet from a list of children.
	 * @return		true if success, false otherwise
	 */
	public boolean removeChild(int index) {
        return (m_propertySet.removeChild(index));
    }

    /**
     * Removes the property that has the given name.
     *
     * @return     True if the marked property is successfully purged.
     */
    public boolean removeProperty(String name){
        return m_propertySet.removeProperty(name);
    }

    /**
	 * Resets PropertySet to default values.
     *
     * @return     True if a property is successfully reset.
	 */
	public boolean reset() {

        m_propertySet.reset();
        return true;
    }

	/**
	 * Creates (or sets) a property value
	 *
	 * @param name		Property name
	 * @param value		Value of the property
     *
     * @return  True if the property is successfully set.
	 */
	public boolean setProperty(String name, String value)
    {
        if (null == value) // cannot handle null value
        {
            value = "";
        }

        m_propertySet.setProperty(name, value);
        return true;
    }

    /**
     * Sets the property set type.
     * @param sName - The type to be associated with this property set.
     *
     * @return     True if a property is successfully set.
     */
    public boolean setType(String sName)  {
        m_propertySet.setType(sName);
        return true;
    }

    /**
	 * Sets the value of the property set
	 *
	 * @param sValue  String value of the property
     *
     *  @return  True if the property is successfully set.
	 */
    public boolean setValue(String sValue)  {

        m_propertySet.setValue(sValue);
        return true;
    }

    /**
     * Set the file reference.
     *
     * @param handle File to be associated with the property set.
     */

    public void setFileReference(String handle) {
        m_propertySet.setFileReference(handle);
    }

	/**
	 * Sets the binary value of the property set.
	 *
	 * @param value  Binary value of the property.
	 */
	public void setByteValue(byte[] value){
      m_propertySet.setByteValue(value);
    }

    /**
     * Retrieve the underlying object directly.
     *
     * @return    Underlying communications object.
     */

    protected CSSPropertySetEx getUnderlyingObject(){
         return m_propertySet;
    }

    /**
    * Returns all property names in the property set.
    *
    * @return  the enumeration of property names for property set
    */
    public Enumeration getPropertyNames() {
       return m_propertySet.enumProperties();
    }



    /**
    * Returns a string representation of this object.
    */
    public String toString() {
	  return toString(0, 0);
    }

    /**
    * Returns a string representation of this object, nested children included up to level 100
    */
    private String toString(int level, int nth) {

        String indent = "";
        for (int ii = 0; ii < level; ii++)
            indent = indent + "- ";

        String thisLevel = indent + "> ";

        String returnVal = "";

        if (level < 100)
        {
            if (level > 0)
              returnVal = returnVal + thisLevel + "Child property set #" + (nth+1) +
                          " at level " + level + ":" + newline;

            if (this.isStringValue())
                returnVal = returnVal + thisLevel + "Value = " + this.getValue() + newline;
            else
            {
                returnVal = returnVal + thisLevel + "Value (first 50 bytes) = [";
                byte [] b = this.getByteValue();

                for (int ii = 0; ii < Math.min(50, b.length); ii++)
                {
                    if (ii > 0) returnVal = returnVal + ", ";
                    returnVal = returnVal + b[ii];
                }
                returnVal = returnVal + "]" + newline;
            }
            returnVal = returnVal + thisLevel + "Type = " + this.getType() + newline;

      	    String propName = this.getFirstProperty();
            while (propName != null && !propName.equals(""))
            {
                String value = this.getProperty(propName);

                returnVal = returnVal + thisLevel + "" + propName + " = " +
                            value + newline;

                propName = this.getNextProperty();
            }

            for (int ii = 0; ii < this.getChildCount(); ii++)
            {
                returnVal = returnVal + this.getChild(ii).toString(level+1, ii);
            }
        }
	    return returnVal;
    }

    /**
    * Return a string representation of the contents of the property set.
    *
    * @return the string
    */
    public String encodeAsString() {

		if (m_propertySet != null)
		 return m_propertySet.encodeAsString();

		return "";
    }


    /**
     * Returns the Session in a form suitable for being
     * communicated around as a string.
     *
     * @return  the string
     */
      public String encodeSessionTokenAsString()
    {
        if (m_propertySet != null)
		 return m_propertySet.encodeSessionTokenAsString();

		return "";
    }

    /**
     * Reads a session token from its string form.
     *
     * @param buf the previous session
     *
     * @return  true or false
     */
      public boolean decodeSessionTokenFromString(String buf)
    {
        if (m_propertySet != null)
            return m_propertySet.decodeSessionTokenFromString(buf);

		return false;
    }

    /**
     * Convert the contents of a property set to
     * a string representation and write it to a file.
     *
     *  @param f   file which contains contents
     *  @return    true if success
     *  @throws    IOException
     */
    public boolean encodeToFile(java.io.File f)  throws IOException  {

            return m_propertySet.encodeToFile(f);
    }

    /**
     * Reads the contents of a file into a property set.
     *
     * @param  f   file which contains the contents
     *
     * @return   true if success
     * @throws   IOException
     */
    public boolean decodeFromFile(java.io.File f) throws IOException {

        return m_propertySet.decodeFromFile(f);
    }

}
