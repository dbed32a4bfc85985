/*
 * Defines the shared integer codes that identify record fields and enumerate field values, as
 * constants of one interface and its nested classes. TYPEID gives field ids in numeric bands: 1-5
 * below 100, 100-534 for the phone-style ids, 1000-1402 for e-mail ids, 1500-1903 for web ids,
 * 2000-2094 for addresses, 3000-3036 for general fields, and 4000 and above for the rest. The
 * *_UPPER_LIMIT constants at the end give the inclusive top of the first six bands.
 * BOOKMARKTYPEID, SMSTYPEID and CALTYPEID each number their own fields from small values, so a
 * bare number only identifies a field together with its set. The other constants are value codes
 * for calendar status, priority, reminders, recurrence, weekday bits, SMS state and SMS boxes.
 */
package com.quanonix.idevicecloud.common;

/**
 * Every field declared in an interface is implicitly public, static and final, and every nested
 * class is implicitly static, so an implementing class can read these names unqualified. The
 * values are compile-time constants and are copied into each class that uses them when that class
 * is compiled, so a changed number takes effect there only after that class is rebuilt.
 */
public interface Generial {

	 /** General field  start from 1*/
	 public final class TYPEID{
		 /**
		  * Ids 1 to 5 are all at or below NAME_UPPER_LIMIT (99), so a band check of id <= 99
		  * places them in the name band.
		  */
		 public final static int TID_FIRSTNAME  			= 1;//VARCHAR
		 public final static int TID_LASTNAME		        = 2;//VARCHAR
		 public final static int TID_MIDDLENAME  			= 3;//VARCHAR
		 public final static int TID_COMPANYNAME  			= 4;//VARCHAR
		 /**
		  * Band 1-99 uses only 1-5 so far, which leaves 6-99 free for further name ids before
		  * PHONE ids begin at 100.
		  */
		 public final static int TID_FULLNAME  				= 5;//VARCHAR

		 /** E-mail addresses start from 1000*/
		 public final static int TID_EMAIL1  				= 1000;//VARCHAR
		 /**
		  * The e-mail ids run 1000-1005 without gaps. Only the first three have SIM, PTT, UIM and
		  * USIM copies, at +100, +200, +300 and +400 (for example 1000 becomes 1100, 1200, 1300
		  * and 1400). EMAIL4-EMAIL6 (1003-1005) have no such copies here.
		  */
		 public final static int TID_EMAIL2  				= 1001;//VARCHAR
		 public final static int TID_EMAIL3  				= 1002;//VARCHAR
		 public final static int TID_EMAIL4  				= 1003;//VARCHAR
		 public final static int TID_EMAIL5  				= 1004;//VARCHAR
		 public final static int TID_EMAIL6  				= 1005;//VARCHAR

		 /** Address start from 2000*/
		 public final static int TID_HOMEADDRESS  			= 2000;
		 /**
		  * The home address parts run 2002-2008 in the order street1, street2, city, state, zip,
		  * province, country. The business parts reuse that order 8 higher, so HOMECITY 2004 pairs
		  * with BUSINESSCITY 2012.
		  */
		 public final static int TID_HOMESTREET1  			= 2002;//VARCHAR
		 public final static int TID_HOMESTREET2  			= 2003;//VARCHAR
		 public final static int TID_HOMECITY				= 2004;//VARCHAR
		 public final static int TID_HOMESTATE				= 2005;//VARCHAR
		 public final static int TID_HOMEZIP				= 2006;//VARCHAR
		 public final static int TID_HOMEPROVINCE			= 2007;//VARCHAR
		 public final static int TID_HOMECOUNTRY			= 2008;//VARCHAR
		 public final static int TID_HOMEPOBOX				= 2019;//VARCHAR
		 public final static int TID_HOMEEXTENSION			= 2020;//VARCHAR
		 /**
		  * BUSINESSADDRESS is declared among the home fields but takes 2001, right after
		  * HOMEADDRESS 2000. The two whole-address ids sit below all of their parts.
		  */
		 public final static int TID_BUSINESSADDRESS		= 2001;
		 /**
		  * Each business part is its home counterpart plus 8, from street1 (2002 to 2010) through
		  * country (2008 to 2016).
		  */
		 public final static int TID_BUSINESSSTREET1		= 2010;//VARCHAR
		 public final static int TID_BUSINESSSTREET2		= 2011;//VARCHAR
		 public final static int TID_BUSINESSCITY			= 2012;//VARCHAR
		 public final static int TID_BUSINESSSTATE			= 2013;//VARCHAR
		 public final static int TID_BUSINESSZIP			= 2014;//VARCHAR
		 public final static int TID_BUSINESSPROVINCE		= 2015;//VARCHAR
		 public final static int TID_BUSINESSCOUNTRY		= 2016;//VARCHAR
		 /**
		  * PO box and extension do not follow the +8 rule. Home uses 2019/2020 and business uses
		  * 2021/2022, both placed above POSTALADDRESS 2018.
		  */
		 public final static int TID_BUSINESSPOBOX			= 2021;//VARCHAR
		 public final static int TID_BUSINESSEXTENSION		= 2022;//VARCHAR
		 /**
		  * POSTALADDRESS 2018 and PTTADDRESS 2017 fill the slots between the business parts
		  * (ending at 2016) and HOMEPOBOX 2019.
		  */
		 public final static int TID_POSTALADDRESS			= 2018;//VARCHAR
		 /**
		  * Unlike HOMEADDRESS 2000 and BUSINESSADDRESS 2001, the whole "other" address is numbered
		  * 2049, well after its own parts at 2030-2038. A range test on the whole-address ids
		  * therefore cannot assume they are contiguous.
		  */
		 public final static int TID_OTHERADDRESS			= 2049;
		 /**
		  * The other-address parts reuse the home order at home + 30 (street1 2002 to 2032,
		  * country 2008 to 2038). Their PO box and extension come just before, at 2030 and 2031.
		  */
		 public final static int TID_OTHERSTREET1  			= 2032;//VARCHAR
		 public final static int TID_OTHERSTREET2  			= 2033;//VARCHAR
		 public final static int TID_OTHERCITY				= 2034;//VARCHAR
		 public final static int TID_OTHERSTATE				= 2035;//VARCHAR
		 public final static int TID_OTHERZIP				= 2036;//VARCHAR
		 public final static int TID_OTHERPROVINCE			= 2037;//VARCHAR
		 public final static int TID_OTHERCOUNTRY			= 2038;//VARCHAR
		 public final static int TID_OTHERPOBOX				= 2030;//VARCHAR
		 public final static int TID_OTHEREXTENSION			= 2031;//VARCHAR
		 /**
		  * 2047, 2048 and 2050 are declared without a type comment and sit between 2039 and 2052.
		  * 2039-2046 are not assigned here, and neither are 2009 or 2023-2029.
		  */
		 public final static int TID_HOMEINTERNETADDRESS	= 2047;
		 public final static int TID_BUSINESSINTERNETADDRESS = 2048;
		 public final static int TID_INTERNETADDRESS		= 2050;
		 public final static int TID_SIPADDRESS				= 2051;
		 public final static int TID_SHAREVIEWADDRESS		= 2052;
		 /**
		  * PTTADDRESS is declared last in this group but is numbered 2017, inside the business
		  * part sequence. Order of declaration does not follow numeric order anywhere in this
		  * class.
		  */
		 public final static int TID_PTTADDRESS				= 2017;

		 /** Second and third home, business and other addresses */
		 public final static int TID_HOME2POBOX				= 2053;
		 /**
		  * The second and third addresses use six blocks of seven consecutive ids, each ordered
		  * pobox, extension, street, city, state, zip, country. Blocks start at 2053 + 7k, with k
		  * = 0..5 for home2, business2, other2, home3, business3, other3. For example, HOME3CITY =
		  * 2053 + 7*3 + 3 = 2077.
		  */
		 public final static int TID_HOME2EXTENSION			= 2054;
		 /**
		  * These later blocks have one street id and no province, unlike the first home, business
		  * and other addresses, which have street1, street2 and province ids.
		  */
		 public final static int TID_HOME2STREET			= 2055;
		 public final static int TID_HOME2CITY				= 2056;
		 public final static int TID_HOME2STATE				= 2057;
		 public final static int TID_HOME2ZIP				= 2058;
		 public final static int TID_HOME2COUNTRY			= 2059;
		 public final static int TID_BUSINESS2POBOX			= 2060;
		 public final static int TID_BUSINESS2EXTENSION		= 2061;
		 public final static int TID_BUSINESS2STREET		= 2062;
		 public final static int TID_BUSINESS2CITY			= 2063;
		 public final static int TID_BUSINESS2STATE			= 2064;
		 public final static int TID_BUSINESS2ZIP			= 2065;
		 public final static int TID_BUSINESS2COUNTRY		= 2066;
		 public final static int TID_OTHER2POBOX			= 2067;
		 public final static int TID_OTHER2EXTENSION		= 2068;
		 public final static int TID_OTHER2STREET			= 2069;
		 public final static int TID_OTHER2CITY				= 2070;
		 public final static int TID_OTHER2STATE			= 2071;
		 public final static int TID_OTHER2ZIP				= 2072;
		 public final static int TID_OTHER2COUNTRY			= 2073;
		 /**
		  * The third-address blocks begin at 2074, which is 21 (three blocks of seven) after
		  * HOME2POBOX 2053.
		  */
		 public final static int TID_HOME3POBOX				= 2074;
		 public final static int TID_HOME3EXTENSION			= 2075;
		 public final static int TID_HOME3STREET			= 2076;
		 public final static int TID_HOME3CITY				= 2077;
		 public final static int TID_HOME3STATE				= 2078;
		 public final static int TID_HOME3ZIP				= 2079;
		 public final static int TID_HOME3COUNTRY			= 2080;
		 public final static int TID_BUSINESS3POBOX			= 2081;
		 public final static int TID_BUSINESS3EXTENSION		= 2082;
		 public final static int TID_BUSINESS3STREET		= 2083;
		 public final static int TID_BUSINESS3CITY			= 2084;
		 public final static int TID_BUSINESS3STATE			= 2085;
		 public final static int TID_BUSINESS3ZIP			= 2086;
		 public final static int TID_BUSINESS3COUNTRY		= 2087;
		 public final static int TID_OTHER3POBOX			= 2088;
		 public final static int TID_OTHER3EXTENSION		= 2089;
		 public final static int TID_OTHER3STREET			= 2090;
		 public final static int TID_OTHER3CITY				= 2091;
		 public final static int TID_OTHER3STATE			= 2092;
		 public final static int TID_OTHER3ZIP				= 2093;
		 /**
		  * 2094 is the highest address id defined, far below ADDRESS_UPPER_LIMIT 2999, so ids up
		  * to 2999 still fall in the address band.
		  */
		 public final static int TID_OTHER3COUNTRY			= 2094;

		 /** Telephone number start from 100*/
		 public final static int TID_HOME1  				= 102;//VARCHAR
		 /**
		  * The phone ids span 100-136 and are declared in a different order from their values.
		  * Variants 1 and 2 use 100-109 in pairs (business, home, mobile, pager, other). Variants
		  * 3 lie apart, at 122-124, 131 and 132.
		  */
		 public final static int TID_HOME2  				= 103;//VARCHAR
		 /**
		  * HOME3 is 123, not next to HOME1/HOME2 (102/103). Code that derives a variant from an
		  * offset of the first id would work for 1 and 2 but not for 3.
		  */
		 public final static int TID_HOME3  				= 123;
		 /**
		  * BUSINESS1 100 is the base of the parallel phone tables. The same kind plus 100, 200,
		  * 300 and 400 gives the SIM, PTT, UIM and USIM ids, so BUSINESS1 maps to 200, 300, 400
		  * and 500.
		  */
		 public final static int TID_BUSINESS1  			= 100;//VARCHAR
		 public final static int TID_BUSINESS2  			= 101;//VARCHAR
		 public final static int TID_BUSINESS3  			= 122;
		 public final static int TID_BUSINESSFAX  			= 112;//VARCHAR
		 public final static int TID_MOBILE1  				= 104;//VARCHAR
		 public final static int TID_MOBILE2  				= 105;//VARCHAR
		 public final static int TID_MOBILE3  				= 124;
		 public final static int TID_PAGER1  				= 106;//VARCHAR
		 public final static int TID_PAGER2  				= 107;//VARCHAR
		 public final static int TID_PAGER3  				= 131;
		 public final static int TID_OTHER1  				= 108;//VARCHAR
		 public final static int TID_OTHER2  				= 109;//VARCHAR
		 public final static int TID_OTHER3	  				= 132;
		 public final static int TID_FAX  					= 110;//VARCHAR
		 public final static int TID_HOMEVIDEO  			= 126;//VARCHAR
		 public final static int TID_BUSINESSVIDEO  		= 127;//VARCHAR
		 public final static int TID_HOMEFAX  				= 111;//VARCHAR
		 public final static int TID_VIDEO  				= 125;//VARCHAR
		 public final static int TID_ISDN  					= 115;//VARCHAR
		 public final static int TID_TELEX  				= 120;//VARCHAR
		 public final static int TID_TTYTDD  				= 121;//VARCHAR
		 public final static int TID_CALLBACK  				= 113;//VARCHAR
		 public final static int TID_CAR  					= 114;//VARCHAR
		 public final static int TID_RADIO  				= 119;//VARCHAR
		 public final static int TID_COMPANY  				= 116;//VARCHAR
		 public final static int TID_ASSISTANT  			= 117;//VARCHAR
		 public final static int TID_HOSPITAL  				= 129;//VARCHAR
		 public final static int TID_RESTAURANT  			= 130;//VARCHAR
		 public final static int TID_PRIMARY  				= 118;//VARCHAR
		 public final static int TID_QUICKCASTS  			= 128;//VARCHAR
		 /**
		  * MAIN 135 and MMS 136 have no SIM, PTT, UIM or USIM counterparts. Those tables stop at
		  * offset 34 (234, 334, 434, 534), matching TOUCHTONES 134.
		  */
		 public final static int TID_MAIN  					= 135;//VARCHAR
		 public final static int TID_MMS  					= 136;
		 /**
		  * WALKIETALKIE 133 and TOUCHTONES 134 are the highest ids with counterparts, for example
		  * 233 and 234 in the SIM table.
		  */
		 public final static int TID_WALKIETALKIE  			= 133;//VARCHAR
		 public final static int TID_TOUCHTONES  			= 134;//VARCHAR

		 /** web address start from 1500*/
		 public final static int TID_WEB1  					= 1500;//VARCHAR
		 /**
		  * The web ids lie between EMAIL_UPPER_LIMIT 1499 and URL_UPPER_LIMIT 1999. WEB1-WEB4
		  * (1500-1503) have SIM, PTT, UIM and USIM copies at +100 through +400.
		  */
		 public final static int TID_WEB2  					= 1501;//VARCHAR
		 public final static int TID_WEB3  					= 1502;//VARCHAR
		 public final static int TID_WEB4  					= 1503;//VARCHAR
		 /**
		  * The named web ids 1511-1514 leave 1504-1510 unassigned and have no copies in the
		  * 1600-1903 tables.
		  */
		 public final static int TID_WEB_HOMEPAGE  			= 1511;//VARCHAR
		 public final static int TID_WEB_BLOG  				= 1512;//VARCHAR
		 public final static int TID_WEB_PROFILE  			= 1513;//VARCHAR
		 public final static int TID_WEB_FTP  				= 1514;//VARCHAR

		 /** Other General field start from 3000*/
		 public final static int TID_DESCRIPTION  			= 3000;//TEXT
		 /**
		  * General fields run 3000-3036 with no gaps. Their trailing comments show mixed value
		  * types (TEXT, VARCHAR, INTEGER, BIT, TIMESTAMP), so the id alone does not tell how the
		  * value is stored.
		  */
		 public final static int TID_RECURRENCE  			= 3001;//TEXT
		 public final static int TID_BODY  					= 3002;//TEXT
		 public final static int TID_LOCATION  				= 3003;//VARCHAR
		 public final static int TID_URL  					= 3004;//TEXT
		 public final static int TID_NOTIFY  				= 3005;//INTEGER
		 public final static int TID_RINGER  				= 3006;//VARCHAR
		 public final static int TID_DISPLAYREMINDER  		= 3007;//BIT
		 public final static int TID_DURATION  				= 3008;//TEXT
		 public final static int TID_AUDIOREMINDER  		= 3009;//VARCHAR
		 public final static int TID_TEMPO  				= 3010;//INTEGER
		 public final static int TID_COMPLETESTATUS  		= 3011;//INTEGER
		 public final static int TID_PHONENO  				= 3012;//VARCHAR
		 /**
		  * STARTTIME, ENDTIME, CREATEDTIME, COMPLETEDTIME and LAST_MODIFIED are annotated
		  * TIMESTAMP, but DUETIME is annotated INTEGER and DURATION TEXT. Time-like names here do
		  * not share one type.
		  */
		 public final static int TID_STARTTIME  			= 3013; //TIMESTAMP
		 public final static int TID_ENDTIME  				= 3014;//TIMESTAMP
		 public final static int TID_PRIORITY  				= 3015;//INTEGER
		 public final static int TID_ATTACHMENT  			= 3016;//TEXT
		 public final static int TID_ATTENDEE  				= 3017;//TEXT
		 public final static int TID_CATEGORIES  			= 3018;//TEXT
		 public final static int TID_CLASSIFICATION  		= 3019;//INTEGER
		 public final static int TID_CREATEDTIME  			= 3020;//TIMESTAMP
		 public final static int TID_COMPLETEDTIME  		= 3021;//TIMESTAMP
		 /**
		  * DUETIME 3022 is marked INTEGER, unlike the neighbouring completion and creation times,
		  * which are marked TIMESTAMP.
		  */
		 public final static int TID_DUETIME  				= 3022;//INTEGER
		 public final static int TID_EXCEPTION_TIME		    = 3023;//TEXT
		 public final static int TID_EXCEPTION_RULE		    = 3024;//TEXT
		 public final static int TID_LAST_MODIFIED  	    = 3025;//TIMESTAMP
		 public final static int TID_MAIL_REMINDER  	    = 3026;//INTEGER
		 public final static int TID_NUMBER_RECUR  	        = 3027; //INTEGER
		 public final static int TID_PROCEDURE_REMINDER  	= 3028; //INTEGER
		 public final static int TID_RELATED_TO  	        = 3029; //VARCHAR
		 public final static int TID_RECUR_TIME  	        = 3030; //VARCHAR
		 public final static int TID_RECUR_RULE  	        = 3031; //TEXT
		 public final static int TID_RESOURCES  	        = 3032; //TEXT
		 public final static int TID_SEQUENCE_NUMBER  	    = 3033; //INTEGER
		 public final static int TID_STATUS  	            = 3034; //INTEGER
		 public final static int TID_TIME_TRANSP  	        = 3035; //INTEGER
		 /**
		  * UID 3036 is the last general id. OTHER_UPPER_LIMIT 3999 leaves 3037-3999 in this band.
		  */
		 public final static int TID_UID  	                = 3036; //VARCHAR
		 /** Organization start from 4000*/
		 public final static int TID_ADDRESS  			    = 4000; //VARCHAR
		 /**
		  * The ids from 4000 up are above OTHER_UPPER_LIMIT 3999, and no *_UPPER_LIMIT constant
		  * covers them. A test that only compares against the six limits finds no band for these
		  * ids.
		  */
		 public final static int TID_TITLE  			    = 4001; //VARCHAR
		 public final static int TID_DEPARTMENT  			= 4002; //VARCHAR
		 public final static int TID_BIRTH					= 4003; //VARCHAR
		 public final static int TID_COMPANYX				= 4004; //VARCHAR
		 public final static int TID_BUSINESSLABEL			= 4006; //VARCHAR
		 public final static int TID_HOMELABEL				= 4007; //VARCHAR
		 public final static int TID_PROFESSION  			= 4009; //VARCHAR
		 /**
		  * SEX 4008 is annotated INTEGER among VARCHAR neighbours and is declared after PROFESSION
		  * 4009.
		  */
		 public final static int TID_SEX		  			= 4008; //INTEGER
		 public final static int TID_CALLINGENG				= 4010; //VARCHAR
		 public final static int TID_CALLINGCHN				= 4011; //VARCHAR
		 public final static int TID_OFFICE					= 4012; //VARCHAR
		 public final static int TID_FORMALNAME				= 4013; //VARCHAR
		 public final static int TID_IP						= 4014; //VARCHAR
		 public final static int TID_JOBTITLE				= 4015; //VARCHAR
		 /**
		  * NICKNAME takes 4005 although it is declared after 4015. 4016 is not assigned between
		  * JOBTITLE 4015 and SPOUSE 4017.
		  */
		 public final static int TID_NICKNAME				= 4005; //VARCHAR
		 public final static int TID_SPOUSE					= 4017; //VARCHAR
		 public final static int TID_CHILDREN				= 4018; //VARCHAR
		 public final static int TID_ANNIVERSARY			= 4019; //VARCHAR

		 /**
		  * 4020-4033 are assigned without gaps, and 4034-4038 are unassigned before the coordinate
		  * ids begin at 4039.
		  */
		 public final static int TID_ASSISTANTNAME			= 4020; //VARCHAR
		 public final static int TID_MANAGERNAME			= 4021; //VARCHAR
		 public final static int TID_IMAddress				= 4022; //VARCHAR
		 public final static int TID_AIM					= 4023; //VARCHAR
		 public final static int TID_WINDOWSLIVE			= 4024; //VARCHAR
		 public final static int TID_YAHOO  				= 4025; //VARCHAR
		 public final static int TID_SKYPE  				= 4026; //VARCHAR
		 public final static int TID_QQ  					= 4027; //VARCHAR
		 public final static int TID_GOOGLETALK				= 4028; //VARCHAR
		 public final static int TID_ICQ					= 4029; //VARCHAR
		 public final static int TID_JABBER					= 4030; //VARCHAR
		 public final static int TID_HOMECOMPANY			= 4031; //VARCHAR
		 public final static int TID_BUSINESSCOMPANY		= 4032; //VARCHAR
		 public final static int TID_OTHERCOMPANY			= 4033; //VARCHAR
		 /**
		  * Coordinates come in latitude/longitude pairs: home 4039/4040, business 4041/4042, other
		  * 4043/4044. Latitude is always the lower number, even though the business pair and home
		  * pair are declared longitude first.
		  */
		 public final static int TID_BUSINESSLONGITUDE		= 4042; //VARCHAR
		 public final static int TID_BUSINESSLATITUDE		= 4041; //VARCHAR
		 public final static int TID_HOMELONGITUDE   		= 4040; //VARCHAR
		 public final static int TID_HOMELATITUDE  		    = 4039; //VARCHAR
		 public final static int TID_OTHERLATITUDE  		= 4043; //VARCHAR
		 public final static int TID_OTHERLONGITUDE  		= 4044; //VARCHAR
		 /**
		  * USER1-USER4 take 4045-4048 in sequence.
		  */
		 public final static int TID_USER1  		        = 4045; //VARCHAR
		 public final static int TID_USER2  		        = 4046; //VARCHAR
		 public final static int TID_USER3  		        = 4047; //VARCHAR
		 public final static int TID_USER4  		        = 4048; //VARCHAR
		 public final static int TID_XIMPP  				= 4049; //VARCHAR
		 public final static int TID_GOOGLETALK_NETMEETING	= 4050; //VARCHAR
		 public final static int TID_ANDROID_CUSTOM	        = 4051; //VARCHAR
		 /**
		  * The three phonetic name parts take 4052-4054 in first, middle, last order, which is not
		  * the TYPEID order of the plain name ids (first 1, last 2, middle 3).
		  */
		 public final static int TID_PHONETIC_FIRST_NAME	= 4052; //VARCHAR
		 public final static int TID_PHONETIC_MIDDLE_NAME	= 4053; //VARCHAR
		 public final static int TID_PHONETIC_LAST_NAME		= 4054; //VARCHAR
		 /***Organization field of Pim****/
		 public final static int TID_ORGANIZATION_LABEL_HOME   		 = 4101; //StringData
		 public final static int TID_ORGANIZATION_COMPANY_HOME       = 4100; //StringData
		 public final static int TID_ORGANIZATION_TITLE_HOME  		 = 4102; //StringData
		 public final static int TID_ORGANIZATION_DEPARTMENT_HOME  	 = 4103; //StringData
		 public final static int TID_ORGANIZATION_JOB_DESCRIPTION_HOME  = 4104; //StringData
		 public final static int TID_ORGANIZATION_SYMBOL_HOME  			= 4105; //StringData
		 public final static int TID_ORGANIZATION_PHONETIC_NAME_HOME  	= 4106; //StringData
		 public final static int TID_ORGANIZATION_OFFICE_LOCATION_HOME = 4107; //StringData
		 /**
		  * Offset 8 is the only Integer value in each block; all other members are StringData.
		  */
		 public final static int TID_ORGANIZATION_PHONETIC_NAME_STYLE_HOME = 4108; //Integer


		 /**
		  * The work block is the home block plus 10, so TITLE_HOME 4102 pairs with TITLE_WORK
		  * 4112.
		  */
		 public final static int TID_ORGANIZATION_LABEL_WORK  		 		= 4111; //StringData
		 public final static int TID_ORGANIZATION_COMPANY_WORK  			= 4110; //StringData
		 public final static int TID_ORGANIZATION_TITLE_WORK  				= 4112; //StringData
		 public final static int TID_ORGANIZATION_DEPARTMENT_WORK  			= 4113; //StringData
		 public final static int TID_ORGANIZATION_JOB_DESCRIPTION_WORK  	= 4114; //StringData
		 public final static int TID_ORGANIZATION_SYMBOL_WORK  			 	= 4115; //StringData
		 public final static int TID_ORGANIZATION_PHONETIC_NAME_WORK  		= 4116; //StringData
		 public final static int TID_ORGANIZATION_OFFICE_LOCATION_WORK  	= 4117; //StringData
		 public final static int TID_ORGANIZATION_PHONETIC_NAME_STYLE_WORK = 4118; //Integer

		 /**
		  * The other block is the home block plus 20. For example, SYMBOL_HOME 4105 plus 20 gives
		  * SYMBOL_OTHER 4125.
		  */
		 public final static int TID_ORGANIZATION_LABEL_OTHER  				= 4121; //StringData
		 public final static int TID_ORGANIZATION_COMPANY_OTHER  			= 4120; //StringData
		 public final static int TID_ORGANIZATION_TITLE_OTHER  				= 4122; //StringData
		 public final static int TID_ORGANIZATION_DEPARTMENT_OTHER  			= 4123; //StringData
		 public final static int TID_ORGANIZATION_JOB_DESCRIPTION_OTHER  	= 4124; //StringData
		 public final static int TID_ORGANIZATION_SYMBOL_OTHER  			 	= 4125; //StringData
		 public final static int TID_ORGANIZATION_PHONETIC_NAME_OTHER  		= 4126; //StringData
		 public final static int TID_ORGANIZATION_OFFICE_LOCATION_OTHER  	= 4127; //StringData
		 public final static int TID_ORGANIZATION_PHONETIC_NAME_STYLE_OTHER = 4128; //Integer

		 /*** sip address field of Pim****/
		 public final static int TID_SIP_ADDRESS_HOME   		 = 4201; //StringData

		 /**
		  * These per-kind ids 4201-4203 are separate from TID_SIPADDRESS 2051 in the address band.
		  * 4200 is not assigned.
		  */
		 public final static int TID_SIP_ADDRESS_WORK   		 = 4202; //StringData

		 public final static int TID_SIP_ADDRESS_OTHER   		 = 4203; //StringData

		 /*** photo field*** **/
		 public final static int TID_IMAGE  				 = 5103; //BlobData
		 /**
		  * 9004, 9005 and 9006 are declared in the order 9005, 9006, 9004.
		  */
		 public final static int TID_INCORRECTFIELD  		 = 9005; //VARCHAR
		 public final static int TID_SIM  					 = 9006; //VARCHAR
		 public final static int TID_ITEMPHONEMEM    		 = 9004; //TEXT
		 /**
		  * 10000 is the largest TYPEID value.
		  */
		 public final static int TID_ITEM_FROM_ANDROID       = 10000;
		 /**
		  * These three use the PB_ prefix rather than TID_ but belong to the same TYPEID number
		  * space. They take 5100-5102 directly below TID_IMAGE 5103.
		  */
		 public final static int PB_TID_TOTALADDRHOME        = 5100;
		 public final static int PB_TID_TOTALADDRBUSINESS    = 5101;
		 public final static int PB_TID_TOTALADDROTHER       = 5102;

		 /** SIM field start from 200*/
		 public final static int TID_SIMBUSINESS1  			= 200;//VARCHAR 200
		 /**
		  * The SIM phone ids are the phone ids plus 100, one for one, and are declared in numeric
		  * order. For example, MOBILE1 104 + 100 = SIMMOBILE1 204 and HOME3 123 + 100 = SIMHOME3
		  * 223.
		  */
		 public final static int TID_SIMBUSINESS2  			= 201;//VARCHAR 201
		 public final static int TID_SIMHOME1  				= 202;//VARCHAR 202
		 public final static int TID_SIMHOME2  				= 203;//VARCHAR 203
		 public final static int TID_SIMMOBILE1  			= 204;//VARCHAR 204
		 public final static int TID_SIMMOBILE2  			= 205;//VARCHAR 205
		 public final static int TID_SIMPAGER1  			= 206;//VARCHAR 206
		 public final static int TID_SIMPAGER2  			= 207;//VARCHAR 207
		 public final static int TID_SIMOTHER1  			= 208;//VARCHAR 208
		 public final static int TID_SIMOTHER2  			= 209;//VARCHAR 209
		 public final static int TID_SIMFAX  				= 210;//VARCHAR 210
		 public final static int TID_SIMHOMEFAX  			= 211;//VARCHAR 211
		 public final static int TID_SIMBUSINESSFAX  		= 212;//VARCHAR 212
		 public final static int TID_SIMCALLBACK  			= 213;//VARCHAR 213
		 public final static int TID_SIMCAR  				= 214;//VARCHAR 214
		 public final static int TID_SIMISDN  				= 215;//VARCHAR 215
		 public final static int TID_SIMCOMPANY  			= 216;//VARCHAR 216
		 public final static int TID_SIMASSISTANT  			= 217;//VARCHAR 217
		 public final static int TID_SIMPRIMARY  			= 218;//VARCHAR 218
		 public final static int TID_SIMRADIO  				= 219;//VARCHAR 219
		 public final static int TID_SIMTELEX  				= 220;//VARCHAR 220
		 public final static int TID_SIMTTYTDD  			= 221;//VARCHAR 221
		 public final static int TID_SIMBUSINESS3  			= 222;//VARCHAR 222
		 public final static int TID_SIMHOME3  				= 223;//VARCHAR 223
		 public final static int TID_SIMMOBILE3  			= 224;//VARCHAR 224
		 public final static int TID_SIMVIDEO  				= 225;//VARCHAR 225
		 public final static int TID_SIMHOMEVIDEO  			= 226;//VARCHAR 226
		 public final static int TID_SIMBUSINESSVIDEO  		= 227;//VARCHAR 227
		 public final static int TID_SIMQUICKCASTS  		= 228;//VARCHAR 228
		 public final static int TID_SIMHOSPITAL  			= 229;//VARCHAR 229
		 public final static int TID_SIMRESTAURANT  		= 230;//VARCHAR 230
		 public final static int TID_SIMPAGER3  			= 231;//VARCHAR 231
		 public final static int TID_SIMOTHER3	 			= 232;//VARCHAR 232
		 public final static int TID_SIMWALKIETALKIE  		= 233;//VARCHAR 233
		 public final static int TID_SIMTOUCHTONES  		= 234;//VARCHAR 234

		 /** UIM field start from 400*/
		 public final static int TID_UIMBUSINESS1  			= 400;//VARCHAR 400
		 /**
		  * The UIM phone ids are the phone ids plus 300. For example, PAGER3 131 + 300 = UIMPAGER3
		  * 431.
		  */
		 public final static int TID_UIMBUSINESS2  			= 401;//VARCHAR 401
		 public final static int TID_UIMHOME1  				= 402;//VARCHAR 402
		 public final static int TID_UIMHOME2  				= 403;//VARCHAR 403
		 public final static int TID_UIMMOBILE1 			= 404;//VARCHAR 404
		 public final static int TID_UIMMOBILE2 			= 405;//VARCHAR 405
		 public final static int TID_UIMPAGER1  			= 406;//VARCHAR 406
		 public final static int TID_UIMPAGER2  			= 407;//VARCHAR 407
		 public final static int TID_UIMOTHER1 				= 408;//VARCHAR 408
		 public final static int TID_UIMOTHER2 				= 409;//VARCHAR 409
		 public final static int TID_UIMFAX  				= 410;//VARCHAR 410
		 public final static int TID_UIMHOMEFAX  			= 411;//VARCHAR 411
		 public final static int TID_UIMBUSINESSFAX   		= 412;//VARCHAR 412
		 public final static int TID_UIMCALLBACK  			= 413;//VARCHAR 413
		 public final static int TID_UIMCAR 				= 414;//VARCHAR 414
		 public final static int TID_UIMISDN  				= 415;//VARCHAR 415
		 public final static int TID_UIMCOMPANY 			= 416;//VARCHAR 416
		 public final static int TID_UIMASSISTANT  			= 417;//VARCHAR 417
		 public final static int TID_UIMPRIMARY  			= 418;//VARCHAR 418
		 public final static int TID_UIMRADIO  				= 419;//VARCHAR 419
		 public final static int TID_UIMTELEX  				= 420;//VARCHAR 420
		 public final static int TID_UIMTTYTDD  			= 421;//VARCHAR 421
		 public final static int TID_UIMBUSINESS3   		= 422;//VARCHAR 422
		 public final static int TID_UIMHOME3  				= 423;//VARCHAR 423
		 public final static int TID_UIMMOBILE3  			= 424;//VARCHAR 424
		 public final static int TID_UIMVIDEO  				= 425;//VARCHAR 425
		 public final static int TID_UIMHOMEVIDEO  			= 426;//VARCHAR 426
		 public final static int TID_UIMBUSINESSVIDEO  		= 427;//VARCHAR 427
		 public final static int TID_UIMQUICKCASTS  		= 428;//VARCHAR 428
		 public final static int TID_UIMHOSPITAL  			= 429;//VARCHAR 429
		 public final static int TID_UIMRESTAURANT  		= 430;//VARCHAR 430
		 public final static int TID_UIMPAGER3  			= 431;//VARCHAR 431
		 public final static int TID_UIMOTHER3 				= 432;//VARCHAR 432
		 public final static int TID_UIMWALKIETALKIE  		= 433;//VARCHAR 433
		 public final static int TID_UIMTOUCHTONES  		= 434;//VARCHAR 434


		 /** USIM field start from 500*/
		 public final static int TID_USIMBUSINESS1  		= 500;//VARCHAR 500
		 /**
		  * The USIM phone ids are the phone ids plus 400. For example, FAX 110 + 400 = USIMFAX
		  * 510.
		  */
		 public final static int TID_USIMBUSINESS2  		= 501;//VARCHAR 501
		 public final static int TID_USIMHOME1  			= 502;//VARCHAR 502
		 public final static int TID_USIMHOME2  			= 503;//VARCHAR 503
		 public final static int TID_USIMMOBILE1 			= 504;//VARCHAR 504
		 public final static int TID_USIMMOBILE2  			= 505;//VARCHAR 505
		 public final static int TID_USIMPAGER1  			= 506;//VARCHAR 506
		 public final static int TID_USIMPAGER2  			= 507;//VARCHAR 507
		 public final static int TID_USIMOTHER1 			= 508;//VARCHAR 508
		 public final static int TID_USIMOTHER2 			= 509;//VARCHAR 509
		 public final static int TID_USIMFAX  				= 510;//VARCHAR 510
		 public final static int TID_USIMHOMEFAX  			= 511;//VARCHAR 511
		 public final static int TID_USIMBUSINESSFAX   		= 512;//VARCHAR 512
		 public final static int TID_USIMCALLBACK  			= 513;//VARCHAR 513
		 public final static int TID_USIMCAR  				= 514;//VARCHAR 514
		 public final static int TID_USIMISDN  				= 515;//VARCHAR 515
		 public final static int TID_USIMCOMPANY  			= 516;//VARCHAR 516
		 public final static int TID_USIMASSISTANT 			= 517;//VARCHAR 517
		 public final static int TID_USIMPRIMARY   			= 518;//VARCHAR 518
		 public final static int TID_USIMRADIO   			= 519;//VARCHAR 519
		 public final static int TID_USIMTELEX  			= 520;//VARCHAR 520
		 public final static int TID_USIMTTYTDD  			= 521;//VARCHAR 521
		 public final static int TID_USIMBUSINESS3   		= 522;//VARCHAR 522
		 public final static int TID_USIMHOME3  			= 523;//VARCHAR 523
		 public final static int TID_USIMMOBILE3  			= 524;//VARCHAR 524
		 public final static int TID_USIMVIDEO  			= 525;//VARCHAR 525
		 public final static int TID_USIMHOMEVIDEO  		= 526;//VARCHAR 526
		 public final static int TID_USIMBUSINESSVIDEO  	= 527;//VARCHAR 527
		 public final static int TID_USIMQUICKCASTS  		= 528;//VARCHAR 528
		 public final static int TID_USIMHOSPITAL  			= 529;//VARCHAR 529
		 public final static int TID_USIMRESTAURANT  		= 530;//VARCHAR 530
		 public final static int TID_USIMPAGER3  			= 531;//VARCHAR 531
		 public final static int TID_USIMOTHER3	 			= 532;//VARCHAR 532
		 public final static int TID_USIMWALKIETALKIE  		= 533;//VARCHAR 533
		 public final static int TID_USIMTOUCHTONES  		= 534;//VARCHAR 534

		 /** PTT field start from 300*/
		 public final static int TID_PTTBUSINESS1  			= 300;//VARCHAR 300
		 /**
		  * The PTT phone ids are the phone ids plus 200. They are declared after UIM and USIM
		  * although their numbers fall between SIM (2xx) and UIM (4xx). For example, CAR 114 + 200
		  * = PTTCAR 314.
		  */
		 public final static int TID_PTTBUSINESS2  			= 301;//VARCHAR 301
		 public final static int TID_PTTHOME1  				= 302;//VARCHAR 302
		 public final static int TID_PTTHOME2  				= 303;//VARCHAR 303
		 public final static int TID_PTTMOBILE1 			= 304;//VARCHAR 304
		 public final static int TID_PTTMOBILE2  			= 305;//VARCHAR 305
		 public final static int TID_PTTPAGER1  			= 306;//VARCHAR 306
		 public final static int TID_PTTPAGER2  			= 307;//VARCHAR 307
		 public final static int TID_PTTOTHER1 				= 308;//VARCHAR 308
		 public final static int TID_PTTOTHER2 				= 309;//VARCHAR 309
		 public final static int TID_PTTFAX  				= 310;//VARCHAR 310
		 public final static int TID_PTTHOMEFAX  			= 311;//VARCHAR 311
		 public final static int TID_PTTBUSINESSFAX  		= 312;//VARCHAR 312
		 public final static int TID_PTTCALLBACK  			= 313;//VARCHAR 313
		 public final static int TID_PTTCAR  				= 314;//VARCHAR 314
		 public final static int TID_PTTISDN  				= 315;//VARCHAR 315
		 public final static int TID_PTTCOMPANY  			= 316;//VARCHAR 316
		 public final static int TID_PTTASSISTANT  			= 317;//VARCHAR 317
		 public final static int TID_PTTPRIMARY   			= 318;//VARCHAR 318
		 public final static int TID_PTTRADIO  				= 319;//VARCHAR 319
		 public final static int TID_PTTTELEX  				= 320;//VARCHAR 320
		 public final static int TID_PTTTTYTDD  			= 321;//VARCHAR 321
		 public final static int TID_PTTBUSINESS3   		= 322;//VARCHAR 322
		 public final static int TID_PTTHOME3   			= 323;//VARCHAR 323
		 public final static int TID_PTTMOBILE3  			= 324;//VARCHAR 324
		 public final static int TID_PTTVIDEO  				= 325;//VARCHAR 325
		 public final static int TID_PTTHOMEVIDEO   		= 326;//VARCHAR 326
		 public final static int TID_PTTBUSINESSVIDEO   	= 327;//VARCHAR 327
		 public final static int TID_PTTQUICKCASTS  		= 328;//VARCHAR 328
		 public final static int TID_PTTHOSPITAL  			= 329;//VARCHAR 329
		 public final static int TID_PTTRESTAURANT  		= 330;//VARCHAR 330
		 public final static int TID_PTTPAGER3  			= 331;//VARCHAR 331
		 public final static int TID_PTTOTHER3	 			= 332;//VARCHAR 332
		 public final static int TID_PTTWALKIETALKIE  		= 333;//VARCHAR 333
		 public final static int TID_PTTTOUCHTONES  		= 334;//VARCHAR 334

		 /** PTT web field start from 1700*/
		 public final static int TID_PTTWEB1  				= 1700;//VARCHAR 1700
		 /**
		  * The PTT web ids are WEB1-WEB4 plus 200, which matches the +200 used for PTT phones.
		  */
		 public final static int TID_PTTWEB2  				= 1701;//VARCHAR 1701
		 public final static int TID_PTTWEB3  				= 1702;//VARCHAR 1702
		 public final static int TID_PTTWEB4   				= 1703;//VARCHAR 1703

		 /** SIM web field start from 1600*/
		 public final static int TID_SIMWEB1  				= 1600;//VARCHAR 1600
		 /**
		  * The SIM web ids are WEB1-WEB4 plus 100.
		  */
		 public final static int TID_SIMWEB2  				= 1601;//VARCHAR 1601
		 public final static int TID_SIMWEB3  				= 1602;//VARCHAR 1602
		 public final static int TID_SIMWEB4    			= 1603;//VARCHAR 1603

		 /** UIM web field start from 1800*/
		 public final static int TID_UIMWEB1  				= 1800;//VARCHAR 1800
		 /**
		  * The UIM web ids are WEB1-WEB4 plus 300.
		  */
		 public final static int TID_UIMWEB2  				= 1801;//VARCHAR 1801
		 public final static int TID_UIMWEB3  				= 1802;//VARCHAR 1802
		 public final static int TID_UIMWEB4  				= 1803;//VARCHAR 1803

		 /** USIM web field start from 1900*/
		 public final static int TID_USIMWEB1  				= 1900;//VARCHAR 1900
		 /**
		  * The USIM web ids are WEB1-WEB4 plus 400. The top value 1903 stays under URL_UPPER_LIMIT
		  * 1999.
		  */
		 public final static int TID_USIMWEB2  				= 1901;//VARCHAR 1901
		 public final static int TID_USIMWEB3  				= 1902;//VARCHAR 1902
		 public final static int TID_USIMWEB4  				= 1903;//VARCHAR 1903

		 /** SIM e-mail addresses start from 1100*/
		 public final static int TID_SIMEMAIL1  			= 1100;//VARCHAR 1100
		 /**
		  * The SIM e-mail ids are EMAIL1-EMAIL3 plus 100.
		  */
		 public final static int TID_SIMEMAIL2  			= 1101;//VARCHAR 1101
		 public final static int TID_SIMEMAIL3  			= 1102;//VARCHAR 1102

		 /** PTT e-mail addresses start from 1200*/
		 public final static int TID_PTTEMAIL1  			= 1200;//VARCHAR 1200
		 /**
		  * The PTT e-mail ids are EMAIL1-EMAIL3 plus 200.
		  */
		 public final static int TID_PTTEMAIL2  			= 1201;//VARCHAR 1201
		 public final static int TID_PTTEMAIL3  			= 1202;//VARCHAR 1202

		 /** UIM e-mail addresses start from 1300*/
		 public final static int TID_UIMEMAIL1  			= 1300;//VARCHAR 1300
		 /**
		  * The UIM e-mail ids are EMAIL1-EMAIL3 plus 300.
		  */
		 public final static int TID_UIMEMAIL2  			= 1301;//VARCHAR 1301
		 public final static int TID_UIMEMAIL3  			= 1302;//VARCHAR 1302

		 /** USIM e-mail addresses start from 1400*/
		 public final static int TID_USIMEMAIL1  			= 1400;//VARCHAR 1400
		 /**
		  * The USIM e-mail ids are EMAIL1-EMAIL3 plus 400. The top value 1402 stays under
		  * EMAIL_UPPER_LIMIT 1499.
		  */
		 public final static int TID_USIMEMAIL2  			= 1401;//VARCHAR 1401
		 public final static int TID_USIMEMAIL3  			= 1402;//VARCHAR 1402

	}

	/** Bookmark filed type start from 1*/
	 public final class BOOKMARKTYPEID{
		 /**
		  * Bookmark field ids 1-4 reuse numbers that TYPEID gives to name fields, so an id must be
		  * read with its set.
		  */
		 public final static  int BM_TID_TITLE         = 1;//VARCHAR
		 public final static  int BM_TID_URL           = 2;//TEXT
		 public final static  int BM_TID_FAVICON       = 3;//TEXT
		 public final static  int BM_TID_FOLDER		   = 4;//INTEGER
	 }

	 /**sms's type */
	 public final class SMSTYPEID{

		 /**
		  * The SMS field ids skip 4, running 1-3 and then 5-8.
		  */
		 public final static  int SMS_TID_STATUS       = 1;//INTEGER
		 public final static  int SMS_TID_BOXTYPE      = 2;//INTEGER
		 public final static  int SMS_TID_TELNO        = 3;//VARCHAR
		 /**
		  * SMS_TID_TIME is 5 although the next free number after TELNO is 4.
		  */
		 public final static  int SMS_TID_TIME         = 5;//TIMESTAMP
		 public final static  int SMS_TID_SHOWNAME     = 6;//VARCHAR
		 public final static  int SMS_TID_CONTENT      = 7;//VARCHAR
		 public final static  int SMS_TID_LOCKED       = 8;//INTEGER
	 }

	 /**
	  * The calendar status codes run 0-3, with FREE as 0.
	  */
	 public final class CALENDAR_STATUS{
		 public final static int CAL_STATUS_FREE        = 0;
		 public final static int CAL_STATUS_INTERIM 	= 1;
		 public final static int CAL_STATUS_BUSY        = 2;
		 public final static int CAL_STATUS_OUT         = 3;
	 }

	/**
	 * The availability codes use the opposite mapping from CALENDAR_STATUS: BUSY is 0 and FREE is
	 * 1, whereas status has FREE 0 and BUSY 2. A number must not be carried from one set to the
	 * other.
	 */
	public final class CALENDAR_AVAILABILITY{
		 public final static int CAL_AVAILABILITY_BUSY        = 0;
		 public final static int CAL_AVAILABILITY_FREE        = 1;
	 }

	 /**
	  * Reminder options are plain codes, not bit flags. LIBANDRING is 4, while LIBRATE | RING = 1
	  * | 3 = 3, which equals RING.
	  */
	 public final static int CAL_REMINDEROPTIONS_NONE		= 0;
	 public final static int CAL_REMINDEROPTIONS_LIBRATE	= 1;
	 public final static int CAL_REMINDEROPTIONS_FLASH		= 2;
	 public final static int CAL_REMINDEROPTIONS_RING		= 3;
	 public final static int CAL_REMINDEROPTIONS_LIBANDRING	= 4;

	 /**
	  * Sensitivity codes rise 0-3 from NORMAL to CONFIDENTIAL.
	  */
	 public final static int CAL_SENSITIVITY_NORMAL    	    = 0;
	 public final static int CAL_SENSITIVITY_PERSONAL       = 1;
	 public final static int CAL_SENSITIVITY_PRIVATE		= 2;
	 public final static int CAL_SENSITIVITY_CONFIDENTIAL   = 3;

	 /**
	  * The event/to-do kind is 0 or 1.
	  */
	 public final static int CAL_TYPE_EVENT        		    = 0;
	 public final static int CAL_TYPE_TODO         		    = 1;

	 /**
	  * Completion is 0 for not complete and 1 for complete.
	  */
	 public final static int CAL_DISCOMPLETE               = 0;
	 public final static int CAL_COMPLETED                  = 1;

	 /**
	  * Priority codes rise from LOW 0 to HIGH 2, so a numeric comparison orders them from lowest
	  * to highest.
	  */
	 public final static int CAL_PRIORITY_LOW      		    = 0;
	 public final static int CAL_PRIORITY_NORMAL   			= 1;
	 public final static int CAL_PRIORITY_HIGH     			= 2;

	 /**
	  * Each weekday is a distinct power of two, so any set of days fits in one int and a day is
	  * tested with AND. For example, Monday, Wednesday and Friday give 2 | 8 | 32 = 42, and all
	  * seven days give 127.
	  */
	 public final static int CAL_MONDAY           			= 2;
	 public final static int CAL_TUESDAY					= 4;
	 public final static int CAL_WEDNESDAY					= 8;
	 public final static int CAL_THURSDAY        			= 16;
	 public final static int CAL_FRIDAY         			= 32;
	 public final static int CAL_SATURDAY          			= 64;
	 /**
	  * SUNDAY is declared last but takes the lowest bit, 1, so the week is numbered from Sunday
	  * (bit 0) to Saturday (bit 6).
	  */
	 public final static int CAL_SUNDAY          			= 1;

	 /**
	  * Recurrence codes run 0-4, with 0 meaning no recurrence.
	  */
	 public final static int  RECURS_NONE                 = 0;
	 public final static int  RECURS_DAILY                = 1;
	 public final static int  RECURS_WEEKLY               = 2;
	 public final static int  RECURS_MONTHLY              = 3;
	 public final static int  RECURS_YEARLY               = 4;

     /**
      * CALTYPEID has its own number space, which overlaps TYPEID. CAL_TID_STARTTIME 101 equals
      * TID_BUSINESS2 101, for example. Its values group as 1-2, 11-17, 101-107, 201-223, 230, 240,
      * 5500 and 5600-5603, and CAL_TID_ and CAL_PRO_ names share that one space.
      */
     public final static class CALTYPEID{
    	 public final static int CAL_TID_TYPE          		      = 1;      //INTEGER
    	 public final static int CAL_TID_CATEGORY                 = 2;//VARCHAR
    	 /**
    	  * The start and end times use 101 and 102. They are not TYPEID's TID_STARTTIME 3013 or
    	  * TID_ENDTIME 3014.
    	  */
    	 public final static int CAL_TID_STARTTIME                = 101;//TIMESTAMP
    	 public final static int CAL_TID_ENDTIME                  = 102;//TIMESTAMP
    	 public final static int CAL_TID_RECURENDSTARTDATE        = 103;  //TIMESTAMP
         public final static int CAL_TID_RECURENDENDDATE         = 104;  // TIMESTAMP
         /**
          * CAL_PRO_ and CAL_TID_ names are interleaved in one numbering, so the prefix does not
          * pick a separate range.
          */
         public final static int CAL_PRO_REMINDERTIME           = 105;	// INTEGER;
         public final static int CAL_TID_DATECOMPLETED          =106;	// TIMESTAMP;
         /**
          * BIRTHDAY 107 is annotated INTEGER, unlike its TIMESTAMP neighbours 101-106.
          */
         public final static int CAL_TID_BIRTHDAY                 =107;    // INTEGER;
         public final static int CAL_TID_REMINDEROPTIONS        =201;	// INTEGER;
         public final static int CAL_TID_COMPLETE               =202;	// INTEGER;
         public final static int CAL_TID_SENSITIVITY            =203;	// INTEGER;
         public final static int CAL_TID_DURATION               =204;	// INTEGER;
         public final static int CAL_TID_ALLDAYEVENT            =205;	// INTEGER;
         public final static int CAL_TID_PRIORITY               =206;	// INTEGER;
         public final static int CAL_TID_MEETINGSTATUS         = 207;	// INTEGER;
         public final static int CAL_TID_OCCURRENCES            =208;	// INTEGER;
		 /**
		  * TRANSPARENCY 5603 is declared among the 200s but belongs with 5600-5602 numerically.
		  */
		 public final static int CAL_TID_TRANSPARENCY           =5603;	// INTEGER;

         /**
          * 240 and 230 lie apart from the 201-223 run, and 224-229 and 231-239 are unassigned.
          */
         public final static int CAL_PRO_HAS_ALARM        =240;//VARCHAR
         public final static int CAL_PRO_REMINDERMINUTES         =230;	// INTEGER;
         /**
          * The recurrence-related ids 209-214 are declared in the order 211, 212, 210, 209, 213,
          * 214.
          */
         public final static int CAL_TID_RECURTYPE         =211;	// INTEGER;
         public final static int CAL_PRO_RECURWEEKMASK   =212;	// INTEGER;
         public final static int CAL_PRO_MONTHOFYEAR      =210;	// INTEGER;
         public final static int CAL_PRO_DAYOFMONTH         =209;	// INTEGER;
         public final static int CAL_PRO_RECURINTERVAL  =213;	// INTEGER;
         public final static int CAL_TID_RECURDURATION   =214;	// INTEGER;
         public final static int CAL_TID_BUSYSTATE         =215;	// INTEGER;
         public final static int CAL_PRO_INSTANCE            =216;	// INTEGER;
         /**
          * 217 and 222 are not assigned inside the 201-223 run.
          */
         public final static int CAL_TID_TZ               =218;	// VARCHAR
         public final static int CAL_PRO_DAYOFYEAR         =219;	// INTEGER;
         public final static int CAL_PRO_RINGTONE         =220;	// VARCHAR;
         /**
          * This name has a double underscore, and its trailing comment says TIMESTAMP.
          */
         public final static int CAL_TID__STATUS                   =221;	// TIMESTAMP;
         public final static int CAL_PRO_WEEKDAY                 =223;	// INTEGER;

	     /**
	      * DELETED takes 5600, which opens the 5600-5603 group that is split across this class.
	      */
	     public final static int CAL_TID_DELETED                = 5600; //INTEGER
	     public final static int CAL_TID_HTC_TODOTASK           = 5500; //INTEGER

	     /**
	      * Subject, body and location take 11-13, and 14-17 follow in declaration order, so 11-17
	      * run without gaps.
	      */
	     public final static int CAL_TID_SUBJECT                = 11;
	     public final static int CAL_TID_BODY                   = 12;
	     public final static int CAL_TID_LOCATION               = 13;
	     public final static int CAL_PRO_RINGFILE               = 14;
	     public final static int CAL_TID_CATEGORYSTR            = 15;

	     /**
	      * EVENT_TIMEZONE 5601 is a separate id from CAL_TID_TZ 218.
	      */
	     public final static int CAL_TID_EVENT_TIMEZONE       = 5601;
	     public final static int CAL_TID_VISIBILITY           = 5602;
	     /**
	      * The phone number and URL ids 16 and 17 belong to this set only. TYPEID uses 3012 and
	      * 3004 for the same names.
	      */
	     public final static int CAL_TID_PHONENO              = 16;
		 public final static int CAL_TID_URL                  = 17;


    }

    /** SMS type***/
	 public final static int SMS_STATUS_UNREAD 	        = 1;
	 /**
	  * Read state is 1 for unread and 0 for read, so a zero default means read.
	  */
	 public final static int SMS_STATUS_READ 			= 0;

	 /**
	  * Lock state is 0 for unlocked and 1 for locked, which matches the order of SMS_TID_LOCKED's
	  * INTEGER value.
	  */
	 public final static int SMS_STATUS_UNLOCKED 		= 0;
	 public final static int SMS_STATUS_LOCKED 			= 1;

	 /**
	  * UNDELETED is 2, a value outside the 0/1 used by the read and lock pairs above.
	  */
	 public final static int SMS_STATUS_UNDELETED 		= 2;

	 /**
	  * Box codes run from -1 to 4. Because OUTBOX is 0, an int left at Java's default of 0 matches
	  * OUTBOX, not UNDEFINED.
	  */
	 public final class SMSBOXTYPE{
		 /**
		  * UNDEFINED is -1, below every real box code, so a test of >= 0 separates real boxes from
		  * it.
		  */
		 public final static int LISTTYPE_UNDEFINED = -1;
		 public final static int LISTTYPE_OUTBOX    =  0;
		 public final static int LISTTYPE_INBOX     =  1;
		 public final static int LISTTYPE_DRAFT     =  2;
		 public final static int LISTTYPE_SENT      =  3;
		 public final static int LISTTYPE_DELETED   =  4;
	 }

	 /**
	  * -1 marks the absence of a long-message group.
	  */
	 public final static int  NO_LONGSMSGROUPID             = -1;

	/**
	 * Each limit is the inclusive top of one TYPEID band, and the bottom of each band is one more
	 * than the previous limit. For example, id 1514 is above 1499 and at or below 1999, which
	 * places it in the URL band.
	 */
	static public final int NAME_UPPER_LIMIT = 99;
	/**
	 * The phone band 100-999 covers the plain phone ids and all of the SIM, PTT, UIM and USIM
	 * copies (up to 534).
	 */
	static public final int PHONE_UPPER_LIMIT = 999;
	/**
	 * The e-mail band 1000-1499 covers EMAIL1-6 and the copied e-mail ids 1100-1402.
	 */
	static public final int EMAIL_UPPER_LIMIT = 1499;
	/**
	 * The URL band 1500-1999 covers the web ids and their copies 1600-1903.
	 */
	static public final int URL_UPPER_LIMIT = 1999;
	/**
	 * The address band 2000-2999 covers every TYPEID address id, from 2000 up to 2094.
	 */
	static public final int ADDRESS_UPPER_LIMIT = 2999;
	/**
	 * The general band 3000-3999 covers 3000-3036. TYPEID ids from 4000 upward, including
	 * 5100-5103, 9004-9006 and 10000, lie above this limit.
	 */
	static public final int OTHER_UPPER_LIMIT = 3999;
}
