package com.garbeno.data;

import com.garbeno.common.common.CSSException;

/**
 * This exception is thrown whenever there is a business object error.
 * Note: A SiebelException is guaranteed to have the properties fieldMajorNumber,
 * fieldMinorNumber and fieldMessage.  Use these to distinguish between any
 * SiebelExceptions.
 */
public class SiebelException extends Exception  {

    private CSSException cssException;

    //field MajorNumber specifies the major error number
    private int fieldMajorNumber = 0x1000;

    //field MinorNumber Specifies the error number (corresponds to error message)
    private int fieldMinorNumber = 0;

    //field Message specifies the error message
    private String fieldMessage = new String("Unknown");

    //detailed error message
    private String fieldDetailMessage = new String("Unknown");

    //Constants used to build XML format for SiebelException Message
    private static String
		MINOR_START_TAG ="<Minor No.>",
		MINOR_END_TAG ="</Minor No.>",
		MAJOR_START_TAG = "<Major No.>",
		MAJOR_END_TAG = "</Major No.>",
		MSG_START_TAG = "<Message>",
		MSG_END_TAG = "</Message>",
		DMSG_START_TAG = "<DetailedMessage>",
		DMSG_END_TAG ="</DetailedMessage>";
			

    /**
     * Constructs a Siebel exception with a MajorNumber of 4096 and a MinorNumber of 0.
     */
    public SiebelException() {
        super();
        fieldMajorNumber = 0x1000;
        fieldMinorNumber = 0;
    }

    /**
     * Constructs a Siebel exception from CSS exception.
     */
    public SiebelException(CSSException exception) {
        super();
        cssException = exception;
        fieldMajorNumber = cssException.getMajorCode();
        fieldMinorNumber = cssException.getErrorCode();
        fieldMessage = cssException.getErrorMessage();
    }

    /**
     * Constructs a Siebel exception with specified major code and minor code.
     */
    public SiebelException(int nMajor, int nMinor) {
        super();
        fieldMajorNumber = nMajor;
        fieldMinorNumber = nMinor;
    }

    /**
     * Constructs a Siebel exception with specified major code, minor code and error message.
     */
    public SiebelException(int nMajor, int nMinor, String message)
    {
		super();
		fieldMajorNumber = nMajor;
		fieldMinorNumber = nMinor;
	    if (null != message)
	    {
		fieldMessage = message;
	    }
    }

    /**
     * Constructs a Siebel exception with specified major code, minor code, error message and
     * detailed error message.
     */
    public SiebelException(int nMajor, int nMinor, String message, String detailedMessage)
    {
		super();	
		fieldMajorNumber = nMajor;
		fieldMinorNumber = nMinor;
		if (null != message)
		{
			fieldMessage = message;
		}
		if (null != detailedMessage)
		{
			fieldDetailMessage = detailedMessage;
		}
    }

    
	/**
	* Returns the minor number
	* @return		int -  minor number
	*/
	public int getErrorCode() {
		
		if (cssException != null)
			return cssException.getErrorCode();
		else
			return fieldMinorNumber;
	}
	
	/**
	* Returns the detail message
	* @return		String -  detailed message
	*/
	public String getDetailedMessage() { 
		
		if (cssException != null)
			return cssException.toString();
		else
		return fieldDetailMessage; }
	
	/**
	* Returns an error message that was put into the exception object
	* @return		String -  error message
	*/
	public String getErrorMessage() { return fieldMessage; }
	
	/**
	* Returns the major number
	* @return		int -  the major error number
	*/
	public int getMajorNumber() { return fieldMajorNumber; }
	
	/**
	* Returns a message describing the exception
	* @return		String -  the exception message
	*/
	public String getMessage() { return fieldMessage; }

	/**
	* Returns the minor number
	* @return		int -  the minor error number
	*/
	public int getMinorNumber() { return fieldMinorNumber; }

	/**
	* Set the detail message
	* @param message -  the detailed message
	*/
	public void setDetailMessage(String message) { 
		if (null != message)
		{
			fieldDetailMessage = message; 
		}
	}

	/**
	* Sets the major number
	* @param number - the new major error number
	*/
	public void setMajorNumber(int number) {	fieldMajorNumber = number; }

	/**
	* Sets the error message
	* @param message - message
	*/
	public void setMessage(String message) {
		if (null != message)
		{
			fieldMessage = message; 
		}
	} 

	/**
	* Sets the minor number
	* @param number - the new minor error number
	*/
	public void setMinorNumber(int number) { fieldMinorNumber = number; }

    public String getErrorStackMsgs() {

        StringBuilder sbErrMsg = new StringBuilder();
        String delim = ",";

        if( cssException != null && cssException.getErrorCount() > 1) {
            for(int i = 0; i < cssException.getErrorCount(); i++) {
                sbErrMsg.append(cssException.getErrorMsgAt(i).getErrorMsg());
                if(i+1 != cssException.getErrorCount()) {
                    sbErrMsg.append(delim);
                }
            }
        }

        return sbErrMsg.toString();
    }


    /**
	* Output a string representing the exception
    * @return String   the string representation
	*/
	public String toString() {

        if (null != cssException)
        {
            if (cssException.getErrorCount() > 1 )
            {
                return "<Exception>\n" + MAJOR_START_TAG + fieldMajorNumber + MAJOR_END_TAG +
                        MINOR_START_TAG + fieldMinorNumber + MINOR_END_TAG +
                        MSG_START_TAG + fieldMessage + MSG_END_TAG +
                        DMSG_START_TAG + fieldDetailMessage + DMSG_END_TAG + "\n" +
                        cssException +
                        "</Exception>";
            }
            else
                return "<Exception>\n" +	 MAJOR_START_TAG + fieldMajorNumber + MAJOR_END_TAG +
                    MINOR_START_TAG + fieldMinorNumber + MINOR_END_TAG +
                    MSG_START_TAG + fieldMessage + MSG_END_TAG +
                    DMSG_START_TAG + fieldDetailMessage + DMSG_END_TAG + "\n" +
                    "</Exception>";
        }

	   else
		  return "<Exception>\n" +	 MAJOR_START_TAG + fieldMajorNumber + MAJOR_END_TAG +
						MINOR_START_TAG + fieldMinorNumber + MINOR_END_TAG +
						MSG_START_TAG + fieldMessage + MSG_END_TAG +
						DMSG_START_TAG + fieldDetailMessage + DMSG_END_TAG + "\n" +
						"</Exception>";
	}

};
