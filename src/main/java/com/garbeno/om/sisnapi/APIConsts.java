/*
 * Defines the numeric and string constants for a session protocol: header sizes, service ids and
 * their bit masks, message and request types, RPC codes, argument type tags, and compression,
 * encryption and transport codes. Related codes are grouped in nested interfaces, which gives each
 * group its own namespace, so several groups can each define a TypeNone or TypeInternal without
 * clashing. Every field of an interface is implicitly public static final, and these are
 * compile-time constants. Other classes use them directly as switch labels, as ArgSpec does with
 * ArgType and Request does with RequestType.
 */
package com.garbeno.om.sisnapi;

public interface APIConsts
{
    int SisnsiomVersion     = 203;
    int ProtocolVersion     = 0x20005;

    /*
     * SISNapi compile-time build parameters ...
     */

    int WORDSIZE = 4;
    /**
     * The three header sizes are all multiples of WORDSIZE: 12 is 3 words, 36 is 9 words and 48 is
     * 12 words.
     */
    int SISGenHeaderSize = 12;
    int SISExtHeaderSize = 36;
    /**
     * The full header is the general header plus the extended header: 12 + 36 = 48.
     */
    int SISHeaderSize = 48;

    /*
     * SISNapi Miscellaneous Constants
     */
    String SBL_PROTOCOL = "siebel";
    String SBL_PROTO_SLASH = "://";
    int CON_STR_TOK_COUNT = 7;

    /*
     * SISNapi Request Constants
     */
    int SIS_GENHDR_VERSION = 1;
    int SIS_DFLT_TCPIP_PORT = 2320;
    int SIS_DFLT_HTTP_PORT = 80;
    int SIS_DFLT_FTP_PORT = 21;

    /**
     * These are bit positions, not masks. SIS_SVC_RAWSQL and SIS_SERVICE_UNSPEC are both 0, but
     * they belong to different value spaces.
     */
    int SIS_SVC_RAWSQL = 0;
    int SIS_SVC_FILEXFER = 1;
    int SIS_SVC_OBJMGR = 2;
    int SIS_SVC_SMI = 3;
    int SIS_SVC_NAMES = 4;
    int SIS_SVC_SME = 5;
    int SIS_SVC_LAST = 5;// Keep Pointing To Highest Service ID
    int SIS_SERVICE_UNSPEC = 0;
    /**
     * Each mask shifts 1 by its service index, so RAWSQL=1, FILEXFER=2, OBJMGR=4, SMI=8, NAMES=16
     * and SME=32.
     */
    int SIS_SERVICE_RAWSQL = (1 << SIS_SVC_RAWSQL);
    int SIS_SERVICE_FILEXFER = (1 << SIS_SVC_FILEXFER);
    int SIS_SERVICE_OBJMGR = (1 << SIS_SVC_OBJMGR);
    int SIS_SERVICE_SMI = (1 << SIS_SVC_SMI);
    int SIS_SERVICE_NAMES = (1 << SIS_SVC_NAMES);
    int SIS_SERVICE_SME = (1 << SIS_SVC_SME);
    /**
     * The mask is derived from the highest service: (32 << 1) - 1 = 63, which sets all six service
     * bits. A service added above SME must also replace SME here, or it is left out of ALL.
     */
    int SIS_SERVICE_ALL = ((SIS_SERVICE_SME << 1) - 1);

    interface TranslationType{
	int TranslationNotSet = 0;
	int TranslationNone = 1;
	int TranslationAscii = 2;
	
	int TranslationUNCUCS2 = 3;     // Legacy Siebel Unicode
	int TranslationUNCUTF8 = 4;
    };
    
    /**
     * Each state is a distinct bit (1 and 2), so the states can be OR-ed together.
     */
    interface SISMsgState{
	int SisMsgStateNone = 0x0000;
	int SisMsgStateRaw = 0x0001;
	int SisMsgStateDecode = 0x0002;
    };
    
    interface ErrorType{
	int TypeInternal = 0;
	int TypeSISM = 1;
	int TypeDbNative = 2;
	int TypeDbGeneric = 3;
	int TypeObjmgr = 4;
    };
    
    interface MessageType{
	/**
	 * SIS_LAST_MSG below is 6, which matches TypeSISASYNCNotify, the highest value in this group.
	 */
	int TypeRequest = 1;
	int TypeACK = 2;
	int TypeNAK = 3;
	int TypeNAK2 = 4;
	int TypeSISNotify = 5;
	int TypeSISASYNCNotify = 6;
    };
    
    interface RequestType{
	int TypeHello = 101;
	int TypeLogon = 102;
	int TypeLogoff = 103;
		
	/**
	 * Request.startRequest writes this type with its high bit set when the RPC code is
	 * CodeOOBCancelQuery, so 401 goes on the wire as 0x80000191.
	 */
	int TypeOMRPC = 401;

	int TypeNSReadKey = 602;

	int TypeSSMHello = 1101;
	int TypeSSMClose = 1102;
    };

    interface SISNotifyType{
	/**
	 * These codes reuse the numbers 101 to 104, which RequestType also uses. A value must
	 * therefore be read together with the kind of message that carried it.
	 */
	int TypeNoAccept = 101;    // Server Not Above Limit
	int TypeShutdown = 102;    // Server Has Shutdown Message
	int TypeTimeOut = 103;      // Socket Has Idle-Timed Out
	int TypeProtocol = 104;    // Protocol Version Mismatch
	int TypeSession = 105;      // Session Funtions Error
	int TypeInternal = 106;    // Internal Error - English
	int TypeInternalASCII = 107;    // Internal Error - ASCII Server Locale

	int TypeRequestNotify = 201;    // When Server Needs To Relay Notification To Objmgr Request Thread
    }
    
    interface SISNotifySubtype  {
	int TypeNone = 0;
	int TypeSCFError = 1;
	int TypeErrInfo = 2;
    }

    interface CompressionType {
	int TypeNone = 0x0000;
	int TypePKWare1K = 0x0001;
	int TypePKWare2K = 0x0002;
	/**
	 * The derived values are TypePKWare4K = 2 << 1 = 4 and TypeZLIB = 2 << 3 = 16. No constant in
	 * this group uses 0x0008.
	 */
	int TypePKWare4K = (TypePKWare2K << 1);
	int TypeZLIB = (TypePKWare2K << 3);
	/**
	 * The combined masks are TypePKWare = 1 | 2 | 4 = 7 and TypeAll = 7 | 16 = 23.
	 */
	int TypePKWare = (TypePKWare1K | TypePKWare2K | TypePKWare4K);
	int TypeAll = (TypePKWare | TypeZLIB);
    }

    interface SendFlag{
	int SIS_SEND_DEFAULT = 0x0000;
	int SIS_SEND_INTHECLEAR = 0x0001;
	int SIS_SEND_NOCOMPRESS = 0x0002;
	/**
	 * SIS_SEND_ALL is INTHECLEAR | NOCOMPRESS, which is 1 | 2 = 3.
	 */
	int SIS_SEND_ALL = 0x0003;
    }


    interface NotifyType{
	/**
	 * The notification codes run without gaps from 0 to 23.
	 */
	int TypeBeginQuery = 0;
	int TypeChangeSelection = 1;
	int TypeDeleteRecord = 2;
	int TypeDelWSRow = 3;
	int TypeEndQuery = 4;
	int TypeExecute = 5;
	int TypeGeneric = 6;
	int TypeInfo = 7;
	int TypeInsertWSRow = 8;
	int TypeNewActiveField = 9;
	int TypeNewActiveFieldList = 10;
	int TypeNewActiveRow = 11;
	int TypeNewData = 12;
	int TypeNewDataWS = 13;
	int TypeNewFieldList = 14;
	int TypeNewRecord = 15;
	int TypeNewRecordData = 16;
	int TypeNewRecordDataWS = 17;
	int TypeNewQuerySpec = 18;
	int TypeNewSelection = 19;
	int TypeNewSelIds = 20;
	int TypeScrollData = 21;
	int TypeSelModeChange = 22;
	int TypeStateChange = 23;
    }
    
    interface RPCCode{
		/*
		 * Global Service RPCs:
		 */
		int CodeGetObject = 1;
		int CodeGetObjectDef = 2;
		int CodeBeginSetupView = 3;
		int CodeEndSetupView = 4;
		int CodeGetService = 5;
		int CodeGetCurrencyData = 6;
		int CodeGetCurrencyCode = 7;
		int CodeGetExchangeRate = 8;
		int CodeGetPhoneFormats = 9;
		int CodeGetTimeZones = 10;
		int CodeGetFile = 11;
		int CodePutFile = 12;
		int CodeGetSession = 13;
		int CodePutSession = 14;
		int CodeTrace = 15;
		int CodeTraceOff = 16;
		int CodeTraceOn = 17;
		int CodeSessDetach = 18;

		/*
		 * Business Component RPCs:
		 */
		int CodeBCGetCurrentRec = 200;
		int CodeBCExecute = 201;
		int CodeBCGetFirstRec = 202;
		int CodeBCGetLastRec = 203;
		int CodeBCGetNextRec = 204;
		int CodeBCGetPrevRec = 205;
		int CodeBCNewRec = 206;
		int CodeBCDelRec = 207;
		int CodeBCUpdRec = 208;
		int CodeBCSetField = 209;
		int CodeBCWriteRec = 210;
		int CodeBCCopyRec = 211;
		int CodeBCGetRecPositionById = 212;
		int CodeBCGetRecPositionByRowNum = 213;
		
		int CodeBCActivateField = 300;
		int CodeBCAssociate = 301;
		int CodeBCAssociateSelection = 302;
		int CodeBCBeginQuery = 303;
		int CodeBCCanInvokeMethod = 304;
		int CodeBCCanSetActiveRow = 305;
		int CodeBCCreateBookmark = 306;
		int CodeBCEnableAutoInsert = 307;
		int CodeBCEnableNotify = 308;
		int CodeBCEvalFieldExpr = 309;
		int CodeBCFind = 310;
		int CodeBCGetActiveFieldArray = 311;
		int CodeBCGetFormattedValue = 312;
		int CodeBCGetNamedSearch = 315;
		int CodeBCGetNumActiveFields = 316;
		int CodeBCGetQuickPickInfo = 317;
		int CodeBCGetSearchSpec = 318;
		int CodeBCGetSortSpec = 319;
		int CodeBCGetViewMode = 320;
		int CodeBCGotoBookmark = 321;
		int CodeBCInitMVGPosition = 322;
		int CodeBCInvertSelection = 323;
		int CodeBCInvokeMethod = 324;
		int CodeBCMergeRecords = 325;
		int CodeBCNextSet = 326;
		int CodeBCNotifyNewData = 327;
		int CodeBCNotifyNewRecData = 328;
		int CodeBCPick = 329;
		int CodeBCPreviousSet = 330;
		int CodeBCRegNotifyObj = 331;
		int CodeBCRelBusComp = 332;
		int CodeBCResetRowStatus = 333;
		int CodeBCSelectAll = 334;
		int CodeBCSelectRow = 335;
		int CodeBCSetActiveRow = 336;
		int CodeBCSetAppletViewMode = 337;
		int CodeBCSetDDownByIdViewMode = 338;
		int CodeBCSetExecuted = 339;
		int CodeBCSetNamedSearch = 341;
		int CodeBCSetSearchSpec = 342;
		int CodeBCSetSortSpec = 343;
		int CodeBCSetViewMode = 344;
		int CodeBCSetWSSize = 345;
		int CodeBCUndoDel = 346;
		int CodeBCUndoQuery = 347;
		int CodeBCUndoRec = 348;
		int CodeBCUnRegNotifyObj = 349;
		int CodeBCVerifyCanDel = 350;
		int CodeBCActMultFields = 351;
		int CodeBCGetMultFields = 352;
		int CodeBCSetMultFields = 353;
		int CodeBCSetFormattedValue = 354;

		/*
		 * Business Object RPCs:
		 */
		int CodeBOBuildQueryList = 400;
		/**
		 * The value 401 also equals RequestType.TypeOMRPC, but the two belong to separate code
		 * spaces.
		 */
		int CodeBOCreateBookmark = 401;
		int CodeBOExecNamedQuery = 402;
		int CodeBORelBusObj = 403;
		int CodeBOGetAdminMode = 404;
		int CodeBOGetNamedQuery = 405;
		int CodeBOGetQuerySpec = 406;
		int CodeBOGotoBookmark = 407;
		int CodeBOResetBusObj = 408;
		int CodeBOResetPosition = 409;
		int CodeBOSetContext = 410;
		int CodeBOSetNamedQuery = 411;

		/*
		 * Executive RPCs:
		 */
		int CodeModGetFindDefs = 500;
		int CodeModInitStartupState = 501;
		int CodeModInitSchemaVer = 502;
		int CodeModGetLOVNameVal = 503;
		int CodeModGetPositions = 504;
		int CodeModGetServerVersion = 505;
		int CodeModInvokeMethod = 506;
		int CodeModInvokeServiceMethod = 507;
		int CodeModSavePrefs = 508;
		int CodeModSetPositionIndex = 509;
		int CodeModWaitForSrvcEvent = 510;
		int CodeModSetPosId = 511;
		int CodeModSetPosName = 512;
		
    
		/*
		 * Service RPCs:
		 */
		int CodeSrvcRelService = 600;
		int CodeSrvcSetBusComp = 601;
		int CodeSrvcStart = 602;
		int CodeSrvcInvokeMethod = 603;
    
		/*
		 * Miscellaneous RPCs:
		 */
		int CodeElGetShareGlobal = 700;
		int CodeElSetShareGlobal = 701;
		int CodeElGetProfileAttr = 702;
		int CodeElSetProfileAttr = 703;
			
        /*
         * Out-Of-Band RPCs:
         */
		int CodeOOBCancelQuery = 1001;
    }
    
    interface ObjType{
	int TypeNone = 0; /* Simple Attribute, Error     */
	int TypeBusObj = 1; /* Business Object Definition  */
	int TypeBusComp = 2; /* Bus Comp. Or Service Def.   */
    }
    
    interface ArgType{
	/**
	 * ArgSpec writes one of these tags as an int ahead of each encoded argument, and on decoding
	 * it reads the tag first to choose how to parse the payload.
	 */
	int TypeVoid = 0; /* Used to Encode Empty List   */
	int TypeString = 1; /* Used To Encode Basic Strings*/
	int TypeInt = 2; /* Used To Encode Any Integers */
	int TypeDouble = 3; /* Used To Encode Any Doubles  */
	int TypeBlob = 4; /* Used To Encode Raw Byte */
				       /* Array: Eg. File Attach.     */

	int TypeBusObjId = 5; /* Business Object Id          */
	int TypeBusCompId = 6; /* Bus Comp. Or Service Id     */
	int TypeObjList = 7; /* List Of ObjectSpec          */
	int TypeFldList = 8; /* List Of FieldSpec           */
	int TypeValList = 9; /* List Of Values, Data Items  */
	int TypeNotifyList = 10; /* List Of NotifyRec  */
	int TypeArgList = 11;
	int TypeServiceId = 12;
	int TypeRequestId = 13;
    }

    /**
     * The value 6 equals the highest MessageType code, TypeSISASYNCNotify.
     */
    int SIS_LAST_MSG = 6;// Keep Pointing To Highest MSGType

    /*
     * Encryption Definitions and Constants For SISNapi
     */
    int SIS_CRYPT_NONE = 0;
    int SIS_CRYPT_MSCRYPTO40 = 1;
    int SIS_CRYPT_RSABSAFE56 = 2;
    int SIS_CRYPT_MSCRYPTO128 = 3;
    int SIS_CRYPT_RSABSAFE128 = 4;
    int SIS_CRYPT_MSCRYPTO = 1; // Mask Value, Should Match Last MSCRYPTO***
    int SIS_CRYPT_RSABSAFE = 2; // Mask Value, Should Match Last RSA***
    int SIS_CRYPT_LAST = 2; // Highest of MSCRYPTO and RSABSAFE

    /*
     * Com Type Definitions.
     */
    int SIS_COMM_UNSPEC = 0;
    int SIS_COMM_TCPIP = 1;
    int SIS_COMM_NETBIOS = 2;
    int SIS_COMM_HTTP = 3;
    int SIS_COMM_SSL = 4;  // Same As HTTPS
    int SIS_COMM_FTP = 5;
    int SIS_COMM_TLS = 6;
    /**
     * This aliases TLS, so the transport codes run from 0 to 6.
     */
    int SIS_COMM_LAST = SIS_COMM_TLS;


    int MIN_COMPRESS_SIZE = 100;
}
