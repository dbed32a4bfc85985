/*
 * Holds the shared integer and string codes used to tag the fields of contacts, scheduling
 * entries, text messages and bookmarks, as constants on one interface and on nested holder
 * classes. The top-level values bound the numeric bands used by contact type IDs, and list the
 * codes for calendar completion, priority, reminders, sensitivity, recurrence and weekdays, plus
 * text-message read, lock and deletion states. TYPEID numbers contact and scheduling fields in
 * bands, CALTYPEID gives a separate hexadecimal numbering for calendar properties, and SMSTYPEID
 * pairs each message field number with a string key. Nothing here has methods or state. Every
 * field is a compile-time constant, so each class that reads one keeps its own copy and must be
 * rebuilt when a value changes.
 */
package com.galmezo.publicobj;

/**
 * Fields declared in an interface are implicitly public, static and final, and its nested classes
 * are implicitly public and static. Any class can therefore read these as Generial.NAME, or by
 * bare name if it implements the interface.
 */
public interface Generial {
	/**
	 * Each *_UPPER_LIMIT is the top of one band of TYPEID numbers: names run up to 99, phones 100
	 * to 999, e-mail 1000 to 1499, URLs 1500 to 1999, addresses 2000 to 2999 and other fields 3000
	 * to 3999. Each band starts one above the previous limit. Every address constant in TYPEID,
	 * from 2000 to 2094, sits at or below this 2999.
	 */
	final static int ADDRESS_UPPER_LIMIT = 2999;
	/**
	 * Completion is a two-value flag, 0 for not complete and 1 for complete; no other completion
	 * value is defined here.
	 */
	final static int CAL_DISCOMPLETE = 0;
	final static int CAL_COMPLETED = 1;
	/**
	 * Priority codes rise with the number: low is 0, normal 1 and high 2. A larger value therefore
	 * means a higher priority, and two priorities can be compared directly with < or >.
	 */
	final static int CAL_PRIORITY_LOW = 0;
	final static int CAL_PRIORITY_NORMAL = 1;
	final static int CAL_PRIORITY_HIGH = 2;
	/**
	 * Every e-mail type ID in TYPEID lies between 1000 and 1499: the plain slots at 1000–1005 and
	 * the SIM, PTT, UIM and USIM copies starting at 1100, 1200, 1300 and 1400.
	 */
	final static int EMAIL_UPPER_LIMIT = 1499; 
	/**
	 * The five name IDs, 1 to 5, are the only TYPEID values at or below 99.
	 */
	final static int NAME_UPPER_LIMIT = 99;
	/**
	 * The 3000–3036 scheduling block lies under this limit, and so does TID_URL at 3004. The
	 * 4000-and-up values, the 5100s, the 9000s and TID_ITEM_FROM_ANDROID all lie above every limit
	 * here, so no band covers them.
	 */
	final static int OTHER_UPPER_LIMIT = 3999;
	/**
	 * Phone IDs use 100 to 999: the plain kinds at 100–136, plus four copies of the first 35 kinds
	 * starting at 200, 300, 400 and 500.
	 */
	final static int PHONE_UPPER_LIMIT = 999;
	/**
	 * Web slots in TYPEID occupy 1500–1514, and their SIM, PTT, UIM and USIM copies start at 1600,
	 * 1700, 1800 and 1900, all within this limit.
	 */
	final static int URL_UPPER_LIMIT = 1999;
	/**
	 * -1 marks a message with no long-message group. Being negative, it stays apart from any zero
	 * or positive group number.
	 */
	final static int NO_LONGSMSGROUPID = -1;
	/**
	 * The read pair (read 0, unread 1) and the lock pair below (unlocked 0, locked 1) reuse the
	 * same two numbers. A bare 0 or 1 therefore does not say which state it means. SMSTYPEID keeps
	 * the two in separate fields, SMS_TID_STATUS and SMS_TID_LOCKED.
	 */
	final static int SMS_STATUS_READ = 0;
	final static int SMS_STATUS_UNREAD = 1;
	final static int SMS_STATUS_LOCKED = 1;
	final static int SMS_STATUS_UNLOCKED = 0;
	/**
	 * 2 lies outside both 0/1 pairs, so it never equals a read or lock value.
	 */
	final static int SMS_STATUS_UNDELETED = 2;
	/**
	 * Entry kind is 0 for an event and 1 for a to-do item.
	 */
	final static int CAL_TYPE_EVENT = 0;
	final static int CAL_TYPE_TODO = 1;
	/**
	 * Reminder options are plain codes from 0 (none) to 4, not bit flags. ORing
	 * CAL_REMINDEROPTIONS_LIBRATE (1) with CAL_REMINDEROPTIONS_RING (3) gives 3, the ring code
	 * alone, so the combined option needs its own value, 4.
	 */
	final static int CAL_REMINDEROPTIONS_NONE = 0;
	final static int CAL_REMINDEROPTIONS_LIBRATE = 1;
	final static int CAL_REMINDEROPTIONS_FLASH = 2;
	final static int CAL_REMINDEROPTIONS_RING = 3;
	final static int CAL_REMINDEROPTIONS_LIBANDRING = 4;

	/**
	 * Field IDs for contact and scheduling records, laid out in the numeric bands that the
	 * *_UPPER_LIMIT values describe. No two constants in this class share a value. The source
	 * order is not numeric order, so check the whole band before picking a number for a new ID.
	 */
	public static final class TYPEID
	{
		/**
		 * Name parts take 1 to 5, inside the band capped by NAME_UPPER_LIMIT.
		 */
		public static final int TID_FIRSTNAME                               = 1;
		public static final int TID_LASTNAME                                = 2;
		public static final int TID_MIDDLENAME                              = 3;
		public static final int TID_COMPANYNAME                             = 4;
		public static final int TID_FULLNAME                                = 5;
		
		/**
		 * The six e-mail slots run consecutively from 1000. The SIM, PTT, UIM and USIM groups
		 * further down repeat the first three at +100, +200, +300 and +400. For example,
		 * TID_EMAIL2 (1001) pairs with TID_SIMEMAIL2 (1101) and TID_USIMEMAIL2 (1401).
		 */
		public final static int TID_EMAIL1                                  = 1000;
		public final static int TID_EMAIL2                                  = 1001;
		public final static int TID_EMAIL3                                  = 1002;
		public final static int TID_EMAIL4                                  = 1003;
		public final static int TID_EMAIL5                                  = 1004;
		public final static int TID_EMAIL6                                  = 1005;
		/**
		 * 2000 and 2001 are the whole home and business addresses. 2002–2008 hold the home parts
		 * in the order street1, street2, city, state, zip, province, country. The business parts
		 * at 2010–2016 repeat that order 8 higher, so TID_HOMECITY (2004) matches TID_BUSINESSCITY
		 * (2012). 2009 is left unused.
		 */
		public static final int TID_HOMEADDRESS                             = 2000;
		public static final int TID_BUSINESSADDRESS                         = 2001;
		public static final int TID_HOMESTREET1                             = 2002;
		public static final int TID_HOMESTREET2                             = 2003;	
		public static final int TID_HOMECITY                                = 2004;
		public static final int TID_HOMESTATE                               = 2005;
		public static final int TID_HOMEZIP                                 = 2006;
		public static final int TID_HOMEPROVINCE                            = 2007;
		public static final int TID_HOMECOUNTRY                             = 2008;
		public static final int TID_BUSINESSSTREET1                         = 2010;
		public static final int TID_BUSINESSSTREET2                         = 2011;
		public static final int TID_BUSINESSCITY                            = 2012;
		public static final int TID_BUSINESSSTATE                           = 2013;
		public static final int TID_BUSINESSZIP                             = 2014;
		public static final int TID_BUSINESSPROVINCE                        = 2015;
		public static final int TID_BUSINESSCOUNTRY                         = 2016;
		public static final int TID_PTTADDRESS                              = 2017;
		public static final int TID_POSTALADDRESS                           = 2018;
		/**
		 * PO box and extension for home and business sit apart from the street-to-country runs, at
		 * 2019–2022, home first.
		 */
		public static final int TID_HOMEPOBOX                               = 2019;
		public static final int TID_HOMEEXTENSION                           = 2020;
		public static final int TID_BUSINESSPOBOX                           = 2021;
		public static final int TID_BUSINESSEXTENSION                       = 2022;
		/**
		 * The whole other address is 2049. That is away from its parts at 2030–2038, between the
		 * internet addresses at 2047–2048 and TID_INTERNETADDRESS at 2050.
		 */
		public static final int TID_OTHERADDRESS                            = 2049;
		/**
		 * Other-address parts put PO box and extension first, at 2030 and 2031, then street1
		 * through country at 2032–2038, in the same order as the home parts.
		 */
		public static final int TID_OTHERPOBOX                              = 2030;
		public static final int TID_OTHEREXTENSION                          = 2031;
		public static final int TID_OTHERSTREET1                            = 2032;
		public static final int TID_OTHERSTREET2                            = 2033;
		public static final int TID_OTHERCITY                               = 2034;
		public static final int TID_OTHERSTATE                              = 2035;
		public static final int TID_OTHERZIP                                = 2036;
		public static final int TID_OTHERPROVINCE                           = 2037;
		public static final int TID_OTHERCOUNTRY                            = 2038;
		/**
		 * From 2053 the second and third address sets come in blocks of seven, each in the order
		 * PO box, extension, street, city, state, zip, country, with one street line and no
		 * province. Blocks run home2, business2, other2, home3, business3, other3, so block n
		 * starts at 2053 + 7n. For example, business3 is n = 4 and starts at 2053 + 28 = 2081.
		 */
		public static final int TID_HOME2POBOX                              = 2053;
		public static final int TID_HOME2EXTENSION                          = 2054;
		public static final int TID_HOME2STREET                             = 2055;
		public static final int TID_HOME2CITY                               = 2056;
		public static final int TID_HOME2STATE                              = 2057;
		public static final int TID_HOME2ZIP                                = 2058;
		public static final int TID_HOME2COUNTRY                            = 2059;
		public static final int TID_BUSINESS2POBOX                          = 2060;
		public static final int TID_BUSINESS2EXTENSION                      = 2061;
		public static final int TID_BUSINESS2STREET                         = 2062;
		public static final int TID_BUSINESS2CITY                           = 2063;
		public static final int TID_BUSINESS2STATE                          = 2064;
		public static final int TID_BUSINESS2ZIP                            = 2065;
		public static final int TID_BUSINESS2COUNTRY                        = 2066;
		public static final int TID_OTHER2POBOX                             = 2067;
		public static final int TID_OTHER2EXTENSION                         = 2068;
		public static final int TID_OTHER2STREET                            = 2069;
		public static final int TID_OTHER2CITY                              = 2070;
		public static final int TID_OTHER2STATE                             = 2071;
		public static final int TID_OTHER2ZIP                               = 2072;
		public static final int TID_OTHER2COUNTRY                           = 2073;

		/**
		 * The third sets continue the same seven-field stride straight on from other2.
		 * TID_HOME3POBOX is therefore TID_OTHER2COUNTRY + 1 = 2074, and TID_OTHER3COUNTRY closes
		 * the band at 2094.
		 */
		public static final int TID_HOME3POBOX                              = 2074;
		public static final int TID_HOME3EXTENSION                          = 2075;
		public static final int TID_HOME3STREET                             = 2076;
		public static final int TID_HOME3CITY                               = 2077;
		public static final int TID_HOME3STATE                              = 2078;
		public static final int TID_HOME3ZIP                                = 2079;
		public static final int TID_HOME3COUNTRY                            = 2080;
		public static final int TID_BUSINESS3POBOX                          = 2081;
		public static final int TID_BUSINESS3EXTENSION                      = 2082;
		public static final int TID_BUSINESS3STREET                         = 2083;
		public static final int TID_BUSINESS3CITY                           = 2084;
		public static final int TID_BUSINESS3STATE                          = 2085;
		public static final int TID_BUSINESS3ZIP                            = 2086;
		public static final int TID_BUSINESS3COUNTRY                        = 2087;
		public static final int TID_OTHER3POBOX                             = 2088;
		public static final int TID_OTHER3EXTENSION                         = 2089;
		public static final int TID_OTHER3STREET                            = 2090;
		public static final int TID_OTHER3CITY                              = 2091;
		public static final int TID_OTHER3STATE                             = 2092;
		public static final int TID_OTHER3ZIP                               = 2093;
		public static final int TID_OTHER3COUNTRY                           = 2094;

		/**
		 * These three, together with 2047, 2048 and TID_OTHERADDRESS at 2049, fill 2047 to 2052
		 * between the other-address parts and the second address sets. Their numeric order is
		 * internet 2050, SIP 2051, share-view 2052, not the order listed.
		 */
		public final static int TID_INTERNETADDRESS                         = 2050;
		public final static int TID_SHAREVIEWADDRESS                        = 2052;
		public final static int TID_SIPADDRESS                              = 2051;
		/**
		 * Phone kinds fill 100 to 136 with no gaps, but are declared out of numeric order. The
		 * first 35 (100–134) follow one fixed order starting business1, business2, home1, home2,
		 * mobile1, mobile2, pager1, pager2, other1, other2, fax, homefax, businessfax. The SIM,
		 * PTT, UIM and USIM groups copy that order exactly.
		 */
		public final static int TID_HOMEFAX                                 = 111;
		public final static int TID_FAX                                     = 110;
		public final static int TID_MOBILE1                                 = 104;
		public final static int TID_MOBILE2                                 = 105;
		public final static int TID_MOBILE3                                 = 124;
		public final static int TID_BUSINESS1                               = 100;
		public final static int TID_BUSINESS2                               = 101;
		public final static int TID_BUSINESS3                               = 122;
		
		public final static int TID_HOME1                                   = 102;
		public final static int TID_HOME2                                   = 103;
		public final static int TID_HOME3                                   = 123;
		public final static int TID_PAGER1                                  = 106;
		public final static int TID_PAGER2                                  = 107;
		public final static int TID_PAGER3                                  = 131;
		public final static int TID_OTHER1                                  = 108;
		public final static int TID_OTHER2                                  = 109;
		public final static int TID_OTHER3                                  = 132;
		public final static int TID_CALLBACK                                = 113;
		public final static int TID_CAR                                     = 114;
		public final static int TID_ISDN                                    = 115;
		public final static int TID_COMPANY                                 = 116;
		public final static int TID_ASSISTANT                               = 117;
		public final static int TID_PRIMARY                                 = 118;
		public final static int TID_RADIO                                   = 119;
		public final static int TID_TELEX                                   = 120;
		public final static int TID_TTYTDD                                  = 121;
		/**
		 * 135 and 136 lie past the 35 kinds that the SIM, PTT, UIM and USIM groups mirror, so they
		 * have no copies at 235, 335, 435 or 535.
		 */
		public final static int TID_MAIN                                    = 135;
		public final static int TID_MMS                                     = 136;
		public final static int TID_HOMEVIDEO                               = 126;
		public final static int TID_BUSINESSVIDEO                           = 127;
		public final static int TID_VIDEO                                   = 125;
		/**
		 * Coordinates come in pairs at 4039–4044: home, then business, then other. In each pair
		 * the latitude is the odd number and the longitude the next even one.
		 */
		public final static int TID_OTHERLATITUDE	                        = 4043;
		public final static int TID_OTHERLONGITUDE	                        = 4044;
		public final static int TID_HOMELATITUDE	                        = 4039;
		public final static int TID_HOMELONGITUDE	                        = 4040;
		public final static int TID_BUSINESSLATITUDE	                    = 4041;
		public final static int TID_BUSINESSLONGITUDE	                    = 4042;
	
		/**
		 * Numbered web slots use 1500–1503, and named kinds follow at 1511–1514, leaving 1504–1510
		 * free. TID_URL, by contrast, is 3004, so it falls in the OTHER_UPPER_LIMIT band, not the
		 * URL_UPPER_LIMIT band.
		 */
		public final static int TID_WEB1                                    = 1500;
		public final static int TID_WEB2                                    = 1501;
		public final static int TID_WEB3                                    = 1502;
		public final static int TID_WEB4                                    = 1503;
		public final static int TID_WEB_BLOG                                = 1512;
		public final static int TID_WEB_HOMEPAGE                            = 1511;
		public final static int TID_WEB_PROFILE				                = 1513;
		public final static int TID_WEB_FTP					                = 1514; 
		public final static int TID_URL						                = 3004;
		public final static int TID_BIRTH                                   = 4003;
		/**
		 * 112 and 128–134 complete the 100s phone run even though they are declared away from it.
		 * TID_BIRTH, listed just above, is 4003 and belongs with the 4000s fields.
		 */
		public final static int TID_BUSINESSFAX                             = 112;
		public final static int TID_HOSPITAL                                = 129;
		public final static int TID_RESTAURANT                              = 130;
		public final static int TID_QUICKCASTS                              = 128;
		public final static int TID_TOUCHTONES                              = 134;
		public final static int TID_WALKIETALKIE                            = 133;

		/**
		 * Each SIM phone ID is the plain phone ID plus 100, kind for kind. TID_MOBILE1 (104)
		 * becomes TID_SIMMOBILE1 (204), and TID_TOUCHTONES (134) becomes 234. E-mail and web slots
		 * shift by the same 100, to 1100 and 1600.
		 */
		public final static int TID_SIMBUSINESS1                            = 200;
		public final static int TID_SIMBUSINESS2                            = 201;
		public final static int TID_SIMHOME1                                = 202;
		public final static int TID_SIMHOME2                                = 203;
		public final static int TID_SIMMOBILE1                              = 204;
		public final static int TID_SIMMOBILE2                              = 205;
		public final static int TID_SIMPAGER1                               = 206;
		public final static int TID_SIMPAGER2                               = 207;
		public final static int TID_SIMOTHER1                               = 208;
		public final static int TID_SIMOTHER2                               = 209;
		public final static int TID_SIMFAX                                  = 210;
		public final static int TID_SIMHOMEFAX                              = 211;
		public final static int TID_SIMBUSINESSFAX                          = 212;
		public final static int TID_SIMCALLBACK                             = 213;
		public final static int TID_SIMCAR                                  = 214;
		public final static int TID_SIMISDN                                 = 215;
		public final static int TID_SIMCOMPANY                              = 216;
		public final static int TID_SIMASSISTANT                            = 217;
		public final static int TID_SIMPRIMARY                              = 218;
		public final static int TID_SIMRADIO                                = 219;
		public final static int TID_SIMTELEX                                = 220;
		public final static int TID_SIMTTYTDD                               = 221;
		public final static int TID_SIMBUSINESS3                            = 222;
		public final static int TID_SIMHOME3                                = 223;
		public final static int TID_SIMMOBILE3                              = 224;
		public final static int TID_SIMVIDEO                                = 225;
		public final static int TID_SIMHOMEVIDEO                            = 226;
		public final static int TID_SIMBUSINESSVIDEO                        = 227;
		public final static int TID_SIMQUICKCASTS                           = 228;
		public final static int TID_SIMHOSPITAL                             = 229;
		public final static int TID_SIMRESTAURANT                           = 230;
		public final static int TID_SIMPAGER3                               = 231;
		public final static int TID_SIMOTHER3                               = 232;
		public final static int TID_SIMWALKIETALKIE                         = 233;
		public final static int TID_SIMTOUCHTONES                           = 234;
		public final static int TID_SIMEMAIL1                               = 1100;
		public final static int TID_SIMEMAIL2                               = 1101;
		public final static int TID_SIMEMAIL3                               = 1102;
		public final static int TID_SIMWEB1                                 = 1600;
		public final static int TID_SIMWEB2                                 = 1601;
		public final static int TID_SIMWEB3                                 = 1602;
		public final static int TID_SIMWEB4                                 = 1603;

		/**
		 * Each PTT ID is the plain ID plus 200. For example, TID_PAGER3 (131) becomes
		 * TID_PTTPAGER3 (331), TID_EMAIL1 (1000) becomes 1200 and TID_WEB1 (1500) becomes 1700.
		 */
		public final static int TID_PTTBUSINESS1                            = 300;
		public final static int TID_PTTBUSINESS2                            = 301;
		public final static int TID_PTTHOME1                                = 302;
		public final static int TID_PTTHOME2                                = 303;
		public final static int TID_PTTMOBILE1                              = 304;
		public final static int TID_PTTMOBILE2                              = 305;
		public final static int TID_PTTPAGER1                               = 306;
		public final static int TID_PTTPAGER2                               = 307;
		public final static int TID_PTTOTHER1                               = 308;
		public final static int TID_PTTOTHER2                               = 309;
		public final static int TID_PTTFAX                                  = 310;
		public final static int TID_PTTHOMEFAX                              = 311;
		public final static int TID_PTTBUSINESSFAX                          = 312;
		public final static int TID_PTTCALLBACK                             = 313;
		public final static int TID_PTTCAR                                  = 314;
		public final static int TID_PTTISDN                                 = 315;
		public final static int TID_PTTCOMPANY                              = 316;
		public final static int TID_PTTASSISTANT                            = 317;
		public final static int TID_PTTPRIMARY                              = 318;
		public final static int TID_PTTRADIO                                = 319;
		public final static int TID_PTTTELEX                                = 320;
		public final static int TID_PTTTTYTDD                               = 321;
		public final static int TID_PTTBUSINESS3                            = 322;
		public final static int TID_PTTHOME3                                = 323;
		public final static int TID_PTTMOBILE3                              = 324;
		public final static int TID_PTTVIDEO                                = 325;
		public final static int TID_PTTHOMEVIDEO                            = 326;
		public final static int TID_PTTBUSINESSVIDEO                        = 327;
		public final static int TID_PTTQUICKCASTS                           = 328;
		public final static int TID_PTTHOSPITAL                             = 329;
		public final static int TID_PTTRESTAURANT                           = 330;
		public final static int TID_PTTPAGER3                               = 331;
		public final static int TID_PTTOTHER3                               = 332;
		public final static int TID_PTTWALKIETALKIE                         = 333;
		public final static int TID_PTTTOUCHTONES                           = 334;
		public final static int TID_PTTEMAIL1                               = 1200;
		public final static int TID_PTTEMAIL2                               = 1201;
		public final static int TID_PTTEMAIL3                               = 1202;
		public final static int TID_PTTWEB1                                 = 1700;
		public final static int TID_PTTWEB2                                 = 1701;
		public final static int TID_PTTWEB3                                 = 1702;
		public final static int TID_PTTWEB4                                 = 1703;

		/**
		 * Each UIM ID is the plain ID plus 300. For example, TID_CAR (114) becomes TID_UIMCAR
		 * (414), with e-mail at 1300 and web at 1800.
		 */
		public final static int TID_UIMBUSINESS1                            = 400;
		public final static int TID_UIMBUSINESS2                            = 401;
		public final static int TID_UIMHOME1                                = 402;
		public final static int TID_UIMHOME2                                = 403;
		public final static int TID_UIMMOBILE1                              = 404;
		public final static int TID_UIMMOBILE2                              = 405;
		public final static int TID_UIMPAGER1                               = 406;
		public final static int TID_UIMPAGER2                               = 407;
		public final static int TID_UIMOTHER1                               = 408;
		public final static int TID_UIMOTHER2                               = 409;
		public final static int TID_UIMFAX                                  = 410;
		public final static int TID_UIMHOMEFAX                              = 411;
		public final static int TID_UIMBUSINESSFAX                          = 412;
		public final static int TID_UIMCALLBACK                             = 413;
		public final static int TID_UIMCAR                                  = 414;
		public final static int TID_UIMISDN                                 = 415;
		public final static int TID_UIMCOMPANY                              = 416;
		public final static int TID_UIMASSISTANT                            = 417;
		public final static int TID_UIMPRIMARY                              = 418;
		public final static int TID_UIMRADIO                                = 419;
		public final static int TID_UIMTELEX                                = 420;
		public final static int TID_UIMTTYTDD                               = 421;
		public final static int TID_UIMBUSINESS3                            = 422;
		public final static int TID_UIMHOME3                                = 423;
		public final static int TID_UIMMOBILE3                              = 424;
		public final static int TID_UIMVIDEO                                = 425;
		public final static int TID_UIMHOMEVIDEO                            = 426;
		public final static int TID_UIMBUSINESSVIDEO                        = 427;
		public final static int TID_UIMQUICKCASTS                           = 428;
		public final static int TID_UIMHOSPITAL                             = 429;
		public final static int TID_UIMRESTAURANT                           = 430;
		public final static int TID_UIMPAGER3                               = 431;
		public final static int TID_UIMOTHER3                               = 432;
		public final static int TID_UIMWALKIETALKIE                         = 433;
		public final static int TID_UIMTOUCHTONES                           = 434;
		public final static int TID_UIMEMAIL1                               = 1300;
		public final static int TID_UIMEMAIL2                               = 1301;
		public final static int TID_UIMEMAIL3                               = 1302;
		public final static int TID_UIMWEB1                                 = 1800;
		public final static int TID_UIMWEB2                                 = 1801;
		public final static int TID_UIMWEB3                                 = 1802;
		public final static int TID_UIMWEB4                                 = 1803;

		/**
		 * Each USIM ID is the plain ID plus 400. Across the five phone groups the hundreds digit
		 * marks the group: 1 plain, 2 SIM, 3 PTT, 4 UIM, 5 USIM. Subtracting that group's multiple
		 * of 100 recovers the plain kind, e.g. 517 − 400 = 117, TID_ASSISTANT.
		 */
		public final static int TID_USIMBUSINESS1                           = 500;
		public final static int TID_USIMBUSINESS2                           = 501;
		public final static int TID_USIMHOME1                               = 502;
		public final static int TID_USIMHOME2                               = 503;
		public final static int TID_USIMMOBILE1                             = 504;
		public final static int TID_USIMMOBILE2                             = 505;
		public final static int TID_USIMPAGER1                              = 506;
		public final static int TID_USIMPAGER2                              = 507;
		public final static int TID_USIMOTHER1                              = 508;
		public final static int TID_USIMOTHER2                              = 509;
		public final static int TID_USIMFAX                                 = 510;
		public final static int TID_USIMHOMEFAX                             = 511;
		public final static int TID_USIMBUSINESSFAX                         = 512;
		public final static int TID_USIMCALLBACK                            = 513;
		public final static int TID_USIMCAR                                 = 514;
		public final static int TID_USIMISDN                                = 515;
		public final static int TID_USIMCOMPANY                             = 516;
		public final static int TID_USIMASSISTANT                           = 517;
		public final static int TID_USIMPRIMARY                             = 518;
		public final static int TID_USIMRADIO                               = 519;
		public final static int TID_USIMTELEX                               = 520;
		public final static int TID_USIMTTYTDD                              = 521;
		public final static int TID_USIMBUSINESS3                           = 522;
		public final static int TID_USIMHOME3                               = 523;
		public final static int TID_USIMMOBILE3                             = 524;
		public final static int TID_USIMVIDEO                               = 525;
		public final static int TID_USIMHOMEVIDEO                           = 526;
		public final static int TID_USIMBUSINESSVIDEO                       = 527;
		public final static int TID_USIMQUICKCASTS                          = 528;
		public final static int TID_USIMHOSPITAL                            = 529;
		public final static int TID_USIMRESTAURANT                          = 530;
		public final static int TID_USIMPAGER3                              = 531;
		public final static int TID_USIMOTHER3                              = 532;
		public final static int TID_USIMWALKIETALKIE                        = 533;
		public final static int TID_USIMTOUCHTONES                          = 534;
		public final static int TID_USIMEMAIL1                              = 1400;
		public final static int TID_USIMEMAIL2                              = 1401;
		public final static int TID_USIMEMAIL3                              = 1402;
		public final static int TID_USIMWEB1                                = 1900;
		public final static int TID_USIMWEB2                                = 1901;
		public final static int TID_USIMWEB3                                = 1902;
		public final static int TID_USIMWEB4                                = 1903;

		/**
		 * Personal and organisation fields from 4000 upward lie above OTHER_UPPER_LIMIT (3999), so
		 * none of the *_UPPER_LIMIT bands classifies them. 4000–4033 are used except for 4016.
		 */
		public final static int TID_NICKNAME                                = 4005;
		
		public final static int TID_HOMELABEL                               = 4007;
		public final static int TID_BUSINESSLABEL                           = 4006;
		/**
		 * 4031–4033 hold home, business and other company, in that numeric order.
		 */
		public final static int TID_OTHERCOMPANY                            = 4033;
		public final static int TID_ADDRESS                                 = 4000;
		public final static int TID_DEPARTMENT                              = 4002;
		public final static int TID_COMPANYX                                = 4004;
		
		/**
		 * Attachment, attendee and categories take 3016–3018 in the scheduling block, while the
		 * assistant name and anniversary listed with them are 4020 and 4019.
		 */
		public final static int TID_ATTACHMENT                              = 3016;
		public final static int TID_ASSISTANTNAME                           = 4020;
		public final static int TID_ANNIVERSARY                             = 4019;


		public final static int TID_MANAGERNAME                             = 4021;

		public final static int TID_ATTENDEE                                = 3017;
		public final static int TID_CATEGORIES                              = 3018;
		
		/**
		 * 5103 follows the three PB_TID_TOTALADDR values at 5100–5102.
		 */
		public final static int TID_IMAGE									= 5103;


		/**
		 * 2047 and 2048 sit in the address band, just below TID_OTHERADDRESS at 2049.
		 */
		public final static int TID_HOMEINTERNETADDRESS                     = 2047;
		public final static int TID_BUSINESSINTERNETADDRESS                 = 2048;
		public final static int TID_BUSINESSCOMPANY							= 4032;
		public final static int TID_HOMECOMPANY								= 4031;



		/**
		 * 9004–9006 are larger than every other TYPEID value except TID_ITEM_FROM_ANDROID.
		 */
		public final static int TID_ITEMPHONEMEM                            = 9004;
		public final static int TID_INCORRECTFIELD							= 9005;
		public final static int TID_SIM                                     = 9006;
		
		
		/**
		 * Counting the entries declared below and elsewhere, 3000 to 3036 are each used exactly
		 * once with no gaps, all within OTHER_UPPER_LIMIT. The next free scheduling ID is 3037.
		 */
		public final static int TID_DESCRIPTION                             = 3000;
		public final static int TID_BODY                                    = 3002;
		public final static int TID_LOCATION                                = 3003;
		public final static int TID_AUDIOREMINDER                           = 3009;
		public final static int TID_TEMPO                                   = 3010;
		public final static int TID_COMPLETESTATUS                          = 3011;
		public final static int TID_PHONENO                                 = 3012;
		public final static int TID_STARTTIME                               = 3013;
		public final static int TID_ENDTIME                                 = 3014;
		public final static int TID_PRIORITY                                = 3015;
		/**
		 * Recurrence is 3001, between description 3000 and body 3002, even though it is declared
		 * after the 3015 priority.
		 */
		public final static int TID_RECURRENCE                              = 3001;
		public final static int TID_NOTIFY                                  = 3005;
		public final static int TID_RINGER                                  = 3006;
		public final static int TID_DISPLAYREMINDER                         = 3007;
		public final static int TID_DURATION								= 3008;
		public final static int TID_COMPLETEDTIME							= 3021;
		public final static int TID_CREATEDTIME								= 3020;
		public final static int TID_DUETIME									= 3022;
		public final static int TID_CLASSIFICATION							= 3019;
		/**
		 * 4008–4015 are consecutive: sex, profession, the two calling forms, office, formal name,
		 * IP and job title. 4016 is the one gap in 4000–4033.
		 */
		public final static int TID_PROFESSION								= 4009;
		public final static int TID_CALLINGCHN								= 4011;
		public final static int TID_CALLINGENG								= 4010;
		public final static int TID_OFFICE									= 4012;
		public final static int TID_SEX			                            = 4008;
		public final static int TID_FORMALNAME								= 4013;
		public final static int TID_IP										= 4014;
		public final static int TID_JOBTITLE								= 4015;
		public final static int TID_SPOUSE                                  = 4017;
		/**
		 * Exception time and rule take 3023 and 3024, right after the 3022 due time.
		 */
		public final static int TID_EXCEPTION_TIME                          = 3023;
		public final static int TID_EXCEPTION_RULE                          = 3024;
		
		/**
		 * Messaging account IDs run from TID_IMAddress at 4022 through 4030. 4050 is set apart,
		 * past TID_XIMPP at 4049.
		 */
		public final static int TID_QQ								        = 4027;
		public final static int TID_SKYPE								    = 4026;
		public final static int TID_YAHOO								    = 4025;
		public final static int TID_WINDOWSLIVE						        = 4024;
		public final static int TID_AIM									    = 4023;
		public final static int TID_JABBER								    = 4030;
		public final static int TID_ICQ                                     = 4029;
		public final static int TID_GOOGLETALK                              = 4028;
		public final static int TID_GOOGLETALK_NETMEETING                   = 4050; 
		
		
		public final static int TID_CHILDREN								= 4018;
		/**
		 * Organisation fields form three blocks of nine: home at 4100, work at 4110, other at
		 * 4120. Within a block the offsets are company 0, label 1, title 2, department 3, job
		 * description 4, symbol 5, phonetic name 6, office location 7, phonetic name style 8. For
		 * example, TID_ORGANIZATION_TITLE_OTHER is 4120 + 2 = 4122.
		 */
		public final static int TID_ORGANIZATION_COMPANY_WORK               = 4110;
		public final static int TID_ORGANIZATION_COMPANY_HOME               = 4100;
		public final static int TID_ORGANIZATION_COMPANY_OTHER              = 4120;
		public final static int TID_ORGANIZATION_DEPARTMENT_WORK            = 4113; 
		public final static int TID_ORGANIZATION_DEPARTMENT_HOME            = 4103; 
		public final static int TID_ORGANIZATION_DEPARTMENT_OTHER           = 4123; 
		public final static int TID_ORGANIZATION_TITLE_WORK                 = 4112; 
		public final static int TID_ORGANIZATION_TITLE_HOME                 = 4102; 
		public final static int TID_ORGANIZATION_TITLE_OTHER                = 4122; 
		public final static int TID_ORGANIZATION_JOB_DESCRIPTION_WORK       = 4114; 
		public final static int TID_ORGANIZATION_JOB_DESCRIPTION_HOME       = 4104; 
		public final static int TID_ORGANIZATION_JOB_DESCRIPTION_OTHER      = 4124; 
		public final static int TID_ORGANIZATION_SYMBOL_WORK                = 4115; 
		public final static int TID_ORGANIZATION_SYMBOL_HOME                = 4105; 
		public final static int TID_ORGANIZATION_SYMBOL_OTHER               = 4125; 
		public final static int TID_ORGANIZATION_PHONETIC_NAME_WORK         = 4116; 
		public final static int TID_ORGANIZATION_PHONETIC_NAME_HOME         = 4106; 
		public final static int TID_ORGANIZATION_PHONETIC_NAME_OTHER        = 4126; 
		public final static int TID_ORGANIZATION_OFFICE_LOCATION_WORK       = 4117; 
		public final static int TID_ORGANIZATION_OFFICE_LOCATION_HOME       = 4107; 
		public final static int TID_ORGANIZATION_OFFICE_LOCATION_OTHER      = 4127; 
		public final static int TID_ORGANIZATION_LABEL_WORK                 = 4111; 
		public final static int TID_ORGANIZATION_LABEL_HOME                 = 4101; 
		public final static int TID_ORGANIZATION_LABEL_OTHER                = 4121; 
		public final static int TID_ORGANIZATION_PHONETIC_NAME_STYLE_WORK   = 4118; 
		public final static int TID_ORGANIZATION_PHONETIC_NAME_STYLE_HOME   = 4108; 
		public final static int TID_ORGANIZATION_PHONETIC_NAME_STYLE_OTHER  = 4128; 
		/**
		 * SIP addresses are numbered home 4201, work 4202, other 4203. Home comes first
		 * numerically even though work is listed first.
		 */
		public final static int TID_SIP_ADDRESS_WORK 						= 4202;
		public final static int TID_SIP_ADDRESS_HOME 						= 4201;
		public final static int TID_SIP_ADDRESS_OTHER						= 4203; 
		/**
		 * Phonetic name parts ascend first 4052, middle 4053, last 4054, the reverse of their
		 * listing order.
		 */
		public final static int TID_PHONETIC_LAST_NAME                      = 4054;
		public final static int TID_PHONETIC_MIDDLE_NAME                    = 4053;
		public final static int TID_PHONETIC_FIRST_NAME                     = 4052;
		/**
		 * Four user-defined fields take 4045–4048, just after the coordinate pairs.
		 */
		public final static int TID_USER1                                   = 4045;
		public final static int TID_USER2                                   = 4046;
		public final static int TID_USER3                                   = 4047;
		public final static int TID_USER4                                   = 4048;
		public final static int TID_IMAddress                               = 4022;
		public final static int TID_XIMPP								    = 4049;
		
		public final static int TID_SEQUENCE_NUMBER                         = 3033;
		public final static int TID_TITLE                                   = 4001;

		/**
		 * Last-modified and mail-reminder take 3025 and 3026.
		 */
		public final static int TID_LAST_MODIFIED                           = 3025;
		public final static int TID_MAIL_REMINDER                           = 3026;
		
		
		/**
		 * 3027–3032 are declared out of order. Numerically they run recurrence count, procedure
		 * reminder, related-to, recurrence time, recurrence rule, resources.
		 */
		public final static int TID_NUMBER_RECUR                           = 3027;
		public final static int TID_PROCEDURE_REMINDER                     = 3028;
		public final static int TID_RESOURCES                              = 3032;
		public final static int TID_RECUR_TIME                             = 3030;
		public final static int TID_RECUR_RULE                             = 3031;
		public final static int TID_RELATED_TO                             = 3029;
		
		/**
		 * Status, transparency and UID close the scheduling block at 3034–3036.
		 */
		public final static int TID_TIME_TRANSP                            = 3035;
		public final static int TID_STATUS                                 = 3034;
		public final static int TID_UID                                    = 3036;
		
		
		/**
		 * Address totals for home, business and other take 5100, 5101 and 5102.
		 */
		public static final int PB_TID_TOTALADDRHOME       = 5100;
		public static final int PB_TID_TOTALADDRBUSINESS   = 5101;
		public static final int PB_TID_TOTALADDROTHER      = 5102;
		
		/**
		 * 0x2710 is 10000, the largest value in TYPEID.
		 */
		public static final int TID_ITEM_FROM_ANDROID      = 0x2710; 
		/**
		 * 4051 lies between 4050 and the phonetic name parts at 4052–4054.
		 */
		public static final int  TID_ANDROID_CUSTOM 			            = 4051;
		
		
	}

	/**
	 * Bookmark field IDs count 1 to 4. They overlap the name IDs 1 to 5 in TYPEID, so a bare
	 * number is meaningful only alongside the kind of record it came from.
	 */
	public static final class BOOKMARKTYPEID
	{
		public final static int BM_TID_TITLE                                = 1;
		public final static int BM_TID_URL                                  = 2;
		public final static int BM_TID_FAVICON                              = 3;
		public final static int BM_TID_FOLDER                               = 4;
	}
	/**
	 * Calendar availability codes run 0 to 3: free, interim, busy, out.
	 */
	public static final class CALENDAR_STATUS
	{
		public static final int CAL_STATUS_FREE	                             = 0;
		public static final int CAL_STATUS_INTERIM	                         = 1;
		public static final int CAL_STATUS_BUSY	                             = 2;
		public static final int CAL_STATUS_OUT	                             = 3;
	}
	/**
	 * Calendar property IDs, written in hexadecimal and separate from TYPEID's 3000s. Values
	 * cluster at 0x01–0x11 (1–17), 0x65–0x6b (101–107), 0xc9–0xf0 (201–240) and 0x157c–0x15e3
	 * (5500–5603), and no two share a value.
	 */
	public static final class CALTYPEID
	{
		public final static int CAL_TID_TYPE                              = 0x00000001;
		public final static int CAL_TID_CATEGORY                          = 0x00000002;
		public final static int CAL_TID_CATEGORYSTR                       = 0x0000000f;
		public final static int CAL_TID_SUBJECT                           = 0x0000000b;
		public final static int CAL_TID_BODY                              = 0x0000000c;
		public final static int CAL_TID_LOCATION                          = 0x0000000d;
		public final static int CAL_PRO_RINGFILE                          = 0x0000000e;
		public final static int CAL_TID_PHONENO                           = 0x00000010;
		public final static int CAL_TID_URL                               = 0x00000011;
		public final static int CAL_TID_REMINDEROPTIONS                   = 0x000000c9;
		public final static int CAL_TID_SENSITIVITY                       = 0x000000cb;
		public final static int CAL_TID_COMPLETE                          = 0x000000ca;
		public final static int CAL_TID_DURATION                          = 0x000000cc;
		public final static int CAL_TID_ALLDAYEVENT                       = 0x000000cd;
		public final static int CAL_TID_PRIORITY                          = 0x000000ce;
		public final static int CAL_TID_MEETINGSTATUS                     = 0x000000cf;
		public final static int CAL_TID_OCCURRENCES                       = 0x000000d0;
		public final static int CAL_TID_BUSYSTATE                         = 0x000000d7;
		public final static int CAL_PRO_INSTANCE                          = 0x000000d8;
		public final static int CAL_TID_TZ                                = 0x000000da;
		public final static int CAL_PRO_DAYOFYEAR                         = 0x000000db;
		public final static int CAL_PRO_RINGTONE                          = 0x000000dc;
		/**
		 * 0x69 is 105, inside the 101–107 block of time values, not beside the other CAL_PRO_
		 * reminder codes at 0xe6 (230) and 0xf0 (240).
		 */
		public final static int CAL_PRO_REMINDERTIME                      = 0x00000069;
		public final static int CAL_PRO_HAS_ALARM                         = 0x000000f0;
		public final static int CAL_PRO_REMINDERMINUTES                   = 0x000000e6;
		public final static int CAL_TID__STATUS                           = 0x000000dd;
		/**
		 * 0x15e0 is 5600, far above the small values it is declared among. It sits with the event
		 * time-zone, visibility and transparency codes at 5601–5603.
		 */
		public final static int CAL_TID_DELETED							  = 0x000015e0;
		/**
		 * Day of month 0xd1 (209) and month of year 0xd2 (210) fall in the 0xcX/0xdX block, while
		 * weekday is 0xdf (223).
		 */
		public final static int CAL_PRO_DAYOFMONTH                        = 0x000000d1;
		public final static int CAL_PRO_MONTHOFYEAR                       = 0x000000d2;
		public final static int CAL_PRO_WEEKDAY                           = 0x000000df;
		/**
		 * The time block runs start 0x65 (101), end 0x66 (102), recurrence end start 0x67 (103),
		 * recurrence end end 0x68 (104), reminder time 105, date completed 0x6a (106) and birthday
		 * 0x6b (107).
		 */
		public final static int CAL_TID_BIRTHDAY                          = 0x0000006b;
		public final static int CAL_TID_DATECOMPLETED                     = 0x0000006a;
		public final static int CAL_TID_STARTTIME                         = 0x00000065;
		public final static int CAL_TID_ENDTIME                           = 0x00000066;
		public final static int CAL_TID_RECURENDSTARTDATE                 = 0x00000067;
		public final static int CAL_TID_RECURENDENDDATE                   = 0x00000068;
		/**
		 * Recurrence type, week mask, interval and duration take 0xd3–0xd6 (211–214), numerically
		 * in that order.
		 */
		public final static int CAL_TID_RECURTYPE                         = 0x000000d3;
		public final static int CAL_PRO_RECURINTERVAL                     = 0x000000d5;
		public final static int CAL_PRO_RECURWEEKMASK                     = 0x000000d4;
		public final static int CAL_TID_RECURDURATION                     = 0x000000d6;
		public final static int CAL_TID_HTC_TODOTASK                      = 0x0000157c;
		public final static int CAL_TID_EVENT_TIMEZONE					  = 0x000015e1;
		public final static int CAL_TID_VISIBILITY						  = 0x000015e2;
		public final static int CAL_TID_TRANSPARENCY		              = 0x000015e3;
	}	
	/**
	 * Box numbers are outbox 0, inbox 1, draft 2, sent 3 and deleted 4. -1 lies below that range,
	 * so it never matches a real box.
	 */
	public static final class SMSBOXTYPE
	{
		public final static int LISTTYPE_OUTBOX = 0;
		public final static int LISTTYPE_INBOX = 1;
		public final static int LISTTYPE_SENT = 3;
		public final static int LISTTYPE_DELETED = 4;
		public final static int LISTTYPE_DRAFT = 2;
		public final static int LISTTYPE_UNDEFINED = -1;
	}
	/**
	 * Each message field has a numeric ID and a string key with the same suffix, e.g. SMS_TID_TIME
	 * 5 and SMS_STID_TIME "time". The number 4 is skipped.
	 */
	public static final class SMSTYPEID
	{
		public final static int SMS_TID_STATUS = 1;
		public final static int SMS_TID_BOXTYPE = 2;
		public final static int SMS_TID_TELNO = 3;
		public final static int SMS_TID_TIME = 5;
		public final static int SMS_TID_SHOWNAME = 6;
		public final static int SMS_TID_CONTENT = 7;
		public final static int SMS_TID_LOCKED= 8;
		/**
		 * Keys are plain lower-case words. The numeric and string forms are separate constants, so
		 * adding a field means adding both by hand and keeping their suffixes in step.
		 */
		public static final String  SMS_STID_STATUS = "status";
		public static final String SMS_STID_BOXTYPE = "boxtype";
		public final static String SMS_STID_TELNO = "telno";
		public final static String  SMS_STID_TIME = "time";
		public final static String SMS_STID_SHOWNAME = "showname";
		public final static String SMS_STID_CONTENT = "content";
		public final static String  SMS_STID_LOCKED = "locked";
	}
	/**
	 * Weekdays are single bits, Sunday at bit 0 through Saturday at bit 6, so days combine with |.
	 * Monday, Wednesday and Friday give 2 + 8 + 32 = 42 (0x2A), and all seven give 127 (0x7F). One
	 * day is tested with (mask & CAL_TUESDAY) != 0.
	 */
	public final static int CAL_SUNDAY	= 0x00000001;
	public final static int CAL_MONDAY	= 0x00000002;
	public final static int CAL_TUESDAY	= 0x00000004;
	public final static int CAL_WEDNESDAY	= 0x00000008;
	public final static int CAL_THURSDAY	= 0x00000010;
	public final static int CAL_FRIDAY	= 0x00000020;
	public final static int CAL_SATURDAY	= 0x00000040;
	// Sensitivity values
	public final static int CAL_SENSITIVITY_NORMAL	= 0;
	public final static int CAL_SENSITIVITY_PERSONAL =1;
	public final static int CAL_SENSITIVITY_PRIVATE  =2;
	public final static int CAL_SENSITIVITY_CONFIDENTIAL	=3 ;

	/**
	 * Recurrence kinds are plain codes from 0 (none) to 4 (yearly). Unlike the weekday bits they
	 * cannot be ORed: 1 | 2 gives 3, the monthly code.
	 */
	public final static int RECURS_NONE     = 0;
	public final static int RECURS_DAILY    = 1;
	public final static int RECURS_WEEKLY   = 2;
	public final static int RECURS_MONTHLY  = 3;
	public final static int RECURS_YEARLY   = 4;

}
