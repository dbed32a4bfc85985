/*
 * Maps numeric field codes to R.string resource IDs that label each field, using one Hashtable
 * filled once when an instance is built. getInstance creates a shared instance on its first call
 * and returns that same object afterwards, so that path builds the table only once. The
 * constructor runs InitFldTB, which puts every code and resource pair, and GetResID answers
 * lookups by reading the table. The codes fall in numbered bands such as 100 to 134, 2000 to 2094
 * and 3000 to 3036. Lookups depend only on the keys, not on the order the pairs were added.
 */
package com.galmezo.pim;

import com.teltario.datatransfer.wireless.R;
import com.quanonix.adtres.Logger;

import java.util.Hashtable;

/**
 * The constructor is public, so new FieldIDResTB() builds a separate, fully filled table that
 * getInstance never returns.
 */
public class FieldIDResTB {

    /**
     * Holds the cached instance and is null until the first getInstance call. It is public and not
     * final, so any code can read or replace it, and getInstance returns whatever object it holds
     * from then on. If it is set back to null, the next getInstance call builds a fresh table.
     */
    public static FieldIDResTB m_fldIDResTB = null;
    /**
     * The key is the numeric field code and the value is the resource ID. Hashtable rejects null
     * keys and values and synchronizes each single call. Because the field is public, code outside
     * this class can add or remove entries, and GetResID reflects those changes at once.
     */
    public Hashtable<Integer, Integer> fldTable = new Hashtable<Integer, Integer>();

    public FieldIDResTB(){
        // The boolean result is dropped. A failed fill still yields a constructed object whose
        // table holds only the pairs put before the exception, and the constructor itself reports
        // no error.
        InitFldTB();
    }

    public static FieldIDResTB getInstance(){
        // Once an instance is cached, every call returns the same object, so all callers of
        // getInstance share one fldTable.
        if (m_fldIDResTB != null) {
            return m_fldIDResTB;
        }
        // On the first call, building the object also runs the full InitFldTB fill before the
        // object is stored, so the cached instance is complete unless that fill failed.
        m_fldIDResTB = new FieldIDResTB();
        return m_fldIDResTB;
    }

    /**
     * Puts every code and resource pair into fldTable and returns true, or logs and returns false
     * if any put throws. Calling it again puts the same keys with the same values, so the size
     * stays the same and no lookup changes. A duplicate key inside this list would make the later
     * put silently replace the earlier value, so check a new code against all bands before adding
     * it.
     */
    public boolean InitFldTB(){
        try {
            // Codes 1 to 5 cover the name parts. There is no code 0, so GetResID(0) yields null.
            fldTable.put(1, R.string.IDS_FIRSTNAME);
            fldTable.put(2, R.string.IDS_LASTNAME);
            fldTable.put(3, R.string.IDS_MIDDLENAME);
            fldTable.put(4, R.string.IDS_COMPANYNAME);
            fldTable.put(5, R.string.IDS_FULLNAME);

            // Codes 100 to 134 form the base run of 35 labels. The bands at 200, 300, 400 and 500
            // repeat the same 35 suffixes in the same order, with a prefix on each resource name.
            // In every one of these bands, the code minus its hundreds gives the same position:
            // 104 maps to IDS_MOBILE1 and 204 maps to IDS_SIMMOBILE1.
            fldTable.put(100, R.string.IDS_BUSINESS1);
            fldTable.put(101, R.string.IDS_BUSINESS2);
            fldTable.put(102, R.string.IDS_HOME1);
            fldTable.put(103, R.string.IDS_HOME2);
            fldTable.put(104, R.string.IDS_MOBILE1);
            fldTable.put(105, R.string.IDS_MOBILE2);
            fldTable.put(106, R.string.IDS_PAGER1);
            fldTable.put(107, R.string.IDS_PAGER2);
            fldTable.put(108, R.string.IDS_OTHER1);
            fldTable.put(109, R.string.IDS_OTHER2);
            fldTable.put(110, R.string.IDS_FAX);
            fldTable.put(111, R.string.IDS_HOMEFAX);
            fldTable.put(112, R.string.IDS_BUSINESSFAX);
            fldTable.put(113, R.string.IDS_CALLBACK);
            fldTable.put(114, R.string.IDS_CAR);
            fldTable.put(115, R.string.IDS_ISDN);
            fldTable.put(116, R.string.IDS_COMPANY);
            fldTable.put(117, R.string.IDS_ASSISTANT);
            fldTable.put(118, R.string.IDS_PRIMARY);
            fldTable.put(119, R.string.IDS_RADIO);
            fldTable.put(120, R.string.IDS_TELEX);
            fldTable.put(121, R.string.IDS_TTYTDD);

            // Codes 122 to 134 continue the run with no gap after 121, so the next free code in
            // this band is 135.
            fldTable.put(122, R.string.IDS_BUSINESS3);
            fldTable.put(123, R.string.IDS_HOME3);
            fldTable.put(124, R.string.IDS_MOBILE3);
            fldTable.put(125, R.string.IDS_VIDEO);
            fldTable.put(126, R.string.IDS_HOMEVIDEO);
            fldTable.put(127, R.string.IDS_BUSINESSVIDEO);
            fldTable.put(128, R.string.IDS_QUICKCASTS);
            fldTable.put(129, R.string.IDS_HOSPITAL);
            fldTable.put(130, R.string.IDS_RESTAURANT);
            fldTable.put(131, R.string.IDS_PAGER3);
            fldTable.put(132, R.string.IDS_OTHER3);
            fldTable.put(133, R.string.IDS_WALKIETALKIE);
            fldTable.put(134, R.string.IDS_TOUCHTONES);

            // The band starts at 200, and its offsets must stay matched to the 100 band. For
            // example, 213 maps to IDS_SIMCALLBACK just as 113 maps to IDS_CALLBACK.
            fldTable.put(200, R.string.IDS_SIMBUSINESS1);
            fldTable.put(201, R.string.IDS_SIMBUSINESS2);
            fldTable.put(202, R.string.IDS_SIMHOME1);
            fldTable.put(203, R.string.IDS_SIMHOME2);
            fldTable.put(204, R.string.IDS_SIMMOBILE1);
            fldTable.put(205, R.string.IDS_SIMMOBILE2);
            fldTable.put(206, R.string.IDS_SIMPAGER1);
            fldTable.put(207, R.string.IDS_SIMPAGER2);
            fldTable.put(208, R.string.IDS_SIMOTHER1);
            fldTable.put(209, R.string.IDS_SIMOTHER2);
            fldTable.put(210, R.string.IDS_SIMFAX);
            fldTable.put(211, R.string.IDS_SIMHOMEFAX);
            fldTable.put(212, R.string.IDS_SIMBUSINESSFAX);
            fldTable.put(213, R.string.IDS_SIMCALLBACK);
            fldTable.put(214, R.string.IDS_SIMCAR);
            fldTable.put(215, R.string.IDS_SIMISDN);
            fldTable.put(216, R.string.IDS_SIMCOMPANY);
            fldTable.put(217, R.string.IDS_SIMASSISTANT);
            fldTable.put(218, R.string.IDS_SIMPRIMARY);
            fldTable.put(219, R.string.IDS_SIMRADIO);
            fldTable.put(220, R.string.IDS_SIMTELEX);
            fldTable.put(221, R.string.IDS_SIMTTYTDD);

            fldTable.put(222, R.string.IDS_SIMBUSINESS3);
            fldTable.put(223, R.string.IDS_SIMHOME3);
            fldTable.put(224, R.string.IDS_SIMMOBILE3);
            fldTable.put(225, R.string.IDS_SIMVIDEO);
            fldTable.put(226, R.string.IDS_SIMHOMEVIDEO);
            fldTable.put(227, R.string.IDS_SIMBUSINESSVIDEO);
            fldTable.put(228, R.string.IDS_SIMQUICKCASTS);
            fldTable.put(229, R.string.IDS_SIMHOSPITAL);
            fldTable.put(230, R.string.IDS_SIMRESTAURANT);
            fldTable.put(231, R.string.IDS_SIMPAGER3);
            fldTable.put(232, R.string.IDS_SIMOTHER3);
            fldTable.put(233, R.string.IDS_SIMWALKIETALKIE);
            fldTable.put(234, R.string.IDS_SIMTOUCHTONES);

            // The same layout repeats at 300 with the PTT names: 334 pairs with IDS_PTTTOUCHTONES
            // as 134 pairs with IDS_TOUCHTONES.
            fldTable.put(300, R.string.IDS_PTTBUSINESS1);
            fldTable.put(301, R.string.IDS_PTTBUSINESS2);
            fldTable.put(302, R.string.IDS_PTTHOME1);
            fldTable.put(303, R.string.IDS_PTTHOME2);
            fldTable.put(304, R.string.IDS_PTTMOBILE1);
            fldTable.put(305, R.string.IDS_PTTMOBILE2);
            fldTable.put(306, R.string.IDS_PTTPAGER1);
            fldTable.put(307, R.string.IDS_PTTPAGER2);
            fldTable.put(308, R.string.IDS_PTTOTHER1);
            fldTable.put(309, R.string.IDS_PTTOTHER2);
            fldTable.put(310, R.string.IDS_PTTFAX);
            fldTable.put(311, R.string.IDS_PTTHOMEFAX);
            fldTable.put(312, R.string.IDS_PTTBUSINESSFAX);
            fldTable.put(313, R.string.IDS_PTTCALLBACK);
            fldTable.put(314, R.string.IDS_PTTCAR);
            fldTable.put(315, R.string.IDS_PTTISDN);
            fldTable.put(316, R.string.IDS_PTTCOMPANY);
            fldTable.put(317, R.string.IDS_PTTASSISTANT);
            fldTable.put(318, R.string.IDS_PTTPRIMARY);
            fldTable.put(319, R.string.IDS_PTTRADIO);
            fldTable.put(320, R.string.IDS_PTTTELEX);
            fldTable.put(321, R.string.IDS_PTTTTYTDD);

            fldTable.put(322, R.string.IDS_PTTBUSINESS3);
            fldTable.put(323, R.string.IDS_PTTHOME3);
            fldTable.put(324, R.string.IDS_PTTMOBILE3);
            fldTable.put(325, R.string.IDS_PTTVIDEO);
            fldTable.put(326, R.string.IDS_PTTHOMEVIDEO);
            fldTable.put(327, R.string.IDS_PTTBUSINESSVIDEO);
            fldTable.put(328, R.string.IDS_PTTQUICKCASTS);
            fldTable.put(329, R.string.IDS_PTTHOSPITAL);
            fldTable.put(330, R.string.IDS_PTTRESTAURANT);
            fldTable.put(331, R.string.IDS_PTTPAGER3);
            fldTable.put(332, R.string.IDS_PTTOTHER3);
            fldTable.put(333, R.string.IDS_PTTWALKIETALKIE);
            fldTable.put(334, R.string.IDS_PTTTOUCHTONES);

            // The same layout repeats at 400 with the UIM names: 410 pairs with IDS_UIMFAX,
            // matching 110.
            fldTable.put(400, R.string.IDS_UIMBUSINESS1);
            fldTable.put(401, R.string.IDS_UIMBUSINESS2);
            fldTable.put(402, R.string.IDS_UIMHOME1);
            fldTable.put(403, R.string.IDS_UIMHOME2);
            fldTable.put(404, R.string.IDS_UIMMOBILE1);
            fldTable.put(405, R.string.IDS_UIMMOBILE2);
            fldTable.put(406, R.string.IDS_UIMPAGER1);
            fldTable.put(407, R.string.IDS_UIMPAGER2);
            fldTable.put(408, R.string.IDS_UIMOTHER1);
            fldTable.put(409, R.string.IDS_UIMOTHER2);
            fldTable.put(410, R.string.IDS_UIMFAX);
            fldTable.put(411, R.string.IDS_UIMHOMEFAX);
            fldTable.put(412, R.string.IDS_UIMBUSINESSFAX);
            fldTable.put(413, R.string.IDS_UIMCALLBACK);
            fldTable.put(414, R.string.IDS_UIMCAR);
            fldTable.put(415, R.string.IDS_UIMISDN);
            fldTable.put(416, R.string.IDS_UIMCOMPANY);
            fldTable.put(417, R.string.IDS_UIMASSISTANT);
            fldTable.put(418, R.string.IDS_UIMPRIMARY);
            fldTable.put(419, R.string.IDS_UIMRADIO);
            fldTable.put(420, R.string.IDS_UIMTELEX);
            fldTable.put(421, R.string.IDS_UIMTTYTDD);

            fldTable.put(422, R.string.IDS_UIMBUSINESS3);
            fldTable.put(423, R.string.IDS_UIMHOME3);
            fldTable.put(424, R.string.IDS_UIMMOBILE3);
            fldTable.put(425, R.string.IDS_UIMVIDEO);
            fldTable.put(426, R.string.IDS_UIMHOMEVIDEO);
            fldTable.put(427, R.string.IDS_UIMBUSINESSVIDEO);
            fldTable.put(428, R.string.IDS_UIMQUICKCASTS);
            fldTable.put(429, R.string.IDS_UIMHOSPITAL);
            fldTable.put(430, R.string.IDS_UIMRESTAURANT);
            fldTable.put(431, R.string.IDS_UIMPAGER3);
            fldTable.put(432, R.string.IDS_UIMOTHER3);
            fldTable.put(433, R.string.IDS_UIMWALKIETALKIE);
            fldTable.put(434, R.string.IDS_UIMTOUCHTONES);

            // The same layout repeats at 500 with the USIM names and ends at 534. Codes 535 to 999
            // have no entry.
            fldTable.put(500, R.string.IDS_USIMBUSINESS1);
            fldTable.put(501, R.string.IDS_USIMBUSINESS2);
            fldTable.put(502, R.string.IDS_USIMHOME1);
            fldTable.put(503, R.string.IDS_USIMHOME2);
            fldTable.put(504, R.string.IDS_USIMMOBILE1);
            fldTable.put(505, R.string.IDS_USIMMOBILE2);
            fldTable.put(506, R.string.IDS_USIMPAGER1);
            fldTable.put(507, R.string.IDS_USIMPAGER2);
            fldTable.put(508, R.string.IDS_USIMOTHER1);
            fldTable.put(509, R.string.IDS_USIMOTHER2);
            fldTable.put(510, R.string.IDS_USIMFAX);
            fldTable.put(511, R.string.IDS_USIMHOMEFAX);
            fldTable.put(512, R.string.IDS_USIMBUSINESSFAX);
            fldTable.put(513, R.string.IDS_USIMCALLBACK);
            fldTable.put(514, R.string.IDS_USIMCAR);
            fldTable.put(515, R.string.IDS_USIMISDN);
            fldTable.put(516, R.string.IDS_USIMCOMPANY);
            fldTable.put(517, R.string.IDS_USIMASSISTANT);
            fldTable.put(518, R.string.IDS_USIMPRIMARY);
            fldTable.put(519, R.string.IDS_USIMRADIO);
            fldTable.put(520, R.string.IDS_USIMTELEX);
            fldTable.put(521, R.string.IDS_USIMTTYTDD);

            fldTable.put(522, R.string.IDS_USIMBUSINESS3);
            fldTable.put(523, R.string.IDS_USIMHOME3);
            fldTable.put(524, R.string.IDS_USIMMOBILE3);
            fldTable.put(525, R.string.IDS_USIMVIDEO);
            fldTable.put(526, R.string.IDS_USIMHOMEVIDEO);
            fldTable.put(527, R.string.IDS_USIMBUSINESSVIDEO);
            fldTable.put(528, R.string.IDS_USIMQUICKCASTS);
            fldTable.put(529, R.string.IDS_USIMHOSPITAL);
            fldTable.put(530, R.string.IDS_USIMRESTAURANT);
            fldTable.put(531, R.string.IDS_USIMPAGER3);
            fldTable.put(532, R.string.IDS_USIMOTHER3);
            fldTable.put(533, R.string.IDS_USIMWALKIETALKIE);
            fldTable.put(534, R.string.IDS_USIMTOUCHTONES);

            // The email labels use 1000 to 1005, six entries. Each prefixed email band that
            // follows at 1100, 1200, 1300 and 1400 has only three, so 1103 returns null while 1003
            // does not.
            fldTable.put(1000, R.string.IDS_EMAIL1);
            fldTable.put(1001, R.string.IDS_EMAIL2);
            fldTable.put(1002, R.string.IDS_EMAIL3);
            fldTable.put(1003, R.string.IDS_EMAIL4);
            fldTable.put(1004, R.string.IDS_EMAIL5);
            fldTable.put(1005, R.string.IDS_EMAIL6);

            fldTable.put(1100, R.string.IDS_SIMEMAIL1);
            fldTable.put(1101, R.string.IDS_SIMEMAIL2);
            fldTable.put(1102, R.string.IDS_SIMEMAIL3);

            fldTable.put(1200, R.string.IDS_PTTEMAIL1);
            fldTable.put(1201, R.string.IDS_PTTEMAIL2);
            fldTable.put(1202, R.string.IDS_PTTEMAIL3);

            fldTable.put(1300, R.string.IDS_UIMEMAIL1);
            fldTable.put(1301, R.string.IDS_UIMEMAIL2);
            fldTable.put(1302, R.string.IDS_UIMEMAIL3);

            fldTable.put(1400, R.string.IDS_USIMEMAIL1);
            fldTable.put(1401, R.string.IDS_USIMEMAIL2);
            fldTable.put(1402, R.string.IDS_USIMEMAIL3);

            // The web labels follow the same hundred-step scheme from 1500 to 1903. Every band,
            // base and prefixed alike, has exactly four entries, ending at xx03.
            fldTable.put(1500, R.string.IDS_WEB1);
            fldTable.put(1501, R.string.IDS_WEB2);
            fldTable.put(1502, R.string.IDS_WEB3);
            fldTable.put(1503, R.string.IDS_WEB4);

            fldTable.put(1600, R.string.IDS_SIMWEB1);
            fldTable.put(1601, R.string.IDS_SIMWEB2);
            fldTable.put(1602, R.string.IDS_SIMWEB3);
            fldTable.put(1603, R.string.IDS_SIMWEB4);

            fldTable.put(1700, R.string.IDS_PTTWEB1);
            fldTable.put(1701, R.string.IDS_PTTWEB2);
            fldTable.put(1702, R.string.IDS_PTTWEB3);
            fldTable.put(1703, R.string.IDS_PTTWEB4);

            fldTable.put(1800, R.string.IDS_UIMWEB1);
            fldTable.put(1801, R.string.IDS_UIMWEB2);
            fldTable.put(1802, R.string.IDS_UIMWEB3);
            fldTable.put(1803, R.string.IDS_UIMWEB4);

            fldTable.put(1900, R.string.IDS_USIMWEB1);
            fldTable.put(1901, R.string.IDS_USIMWEB2);
            fldTable.put(1902, R.string.IDS_USIMWEB3);
            fldTable.put(1903, R.string.IDS_USIMWEB4);

            // This band mixes whole-address labels (2000, 2001, 2017, 2018) with street, city and
            // similar parts for home and business. Code 2009 is skipped between the home parts,
            // which end at 2008, and the business parts, which start at 2010.
            fldTable.put(2000, R.string.IDS_HOMEADDRESS);
            fldTable.put(2001, R.string.IDS_BUSINESSADDRESS);
            fldTable.put(2002, R.string.IDS_HOMESTREET1);
            fldTable.put(2003, R.string.IDS_HOMESTREET2);
            fldTable.put(2004, R.string.IDS_HOMECITY);
            fldTable.put(2005, R.string.IDS_HOMESTATE);
            fldTable.put(2006, R.string.IDS_HOMEZIP);
            fldTable.put(2007, R.string.IDS_HOMEPROVINCE);
            fldTable.put(2008, R.string.IDS_HOMECOUNTRY);
            fldTable.put(2010, R.string.IDS_BUSINESSSTREET1);
            fldTable.put(2011, R.string.IDS_BUSINESSSTREET2);
            fldTable.put(2012, R.string.IDS_BUSINESSCITY);
            fldTable.put(2013, R.string.IDS_BUSINESSSTATE);
            fldTable.put(2014, R.string.IDS_BUSINESSZIP);
            fldTable.put(2015, R.string.IDS_BUSINESSPROVINCE);
            fldTable.put(2016, R.string.IDS_BUSINESSCOUNTRY);
            fldTable.put(2017, R.string.IDS_PTTADDRESS);
            fldTable.put(2018, R.string.IDS_POSTALADDRESS);

            // Codes 2023 to 2029 are unused, so the other-address parts start at 2030.
            fldTable.put(2019, R.string.IDS_HOMEPOBOX);
            fldTable.put(2020, R.string.IDS_HOMEEXTENSION);
            fldTable.put(2021, R.string.IDS_BUSINESSPOBOX);
            fldTable.put(2022, R.string.IDS_BUSINESSEXTENSION);
            fldTable.put(2030, R.string.IDS_OTHERPOBOX);
            fldTable.put(2031, R.string.IDS_OTHEREXTENSION);
            fldTable.put(2032, R.string.IDS_OTHERSTREET1);
            fldTable.put(2033, R.string.IDS_OTHERSTREET2);
            fldTable.put(2034, R.string.IDS_OTHERCITY);
            fldTable.put(2035, R.string.IDS_OTHERSTATE);
            fldTable.put(2036, R.string.IDS_OTHERZIP);
            fldTable.put(2037, R.string.IDS_OTHERPROVINCE);
            fldTable.put(2038, R.string.IDS_OTHERCOUNTRY);

            // These latitude and longitude codes belong to the 4000 range although they are put
            // here. Hashtable lookups ignore insertion order, so where a put appears in this
            // method has no effect on the result.
            fldTable.put(4039, R.string.IDS_HOMELATITUDE);
            fldTable.put(4040, R.string.IDS_HOMELONGITUDE);
            fldTable.put(4041, R.string.IDS_BUSINESSLATITUDE);
            fldTable.put(4042, R.string.IDS_BUSINESSLONGITUDE);
            fldTable.put(4043, R.string.IDS_OTHERLATITUDE);
            fldTable.put(4044, R.string.IDS_OTHERLONGITUDE);

            // After the 4000-range puts, the list resumes at 2047. Codes 2039 to 2046 have no
            // entry.
            fldTable.put(2047, R.string.IDS_HOMEINTERNETADDRESS);
            fldTable.put(2048, R.string.IDS_BUSINESSINTERNETADDREESS);
            fldTable.put(2049, R.string.IDS_OTHERADDRESS);
            fldTable.put(2050, R.string.IDS_INTERNETADDRESS);
            fldTable.put(2051, R.string.IDS_SIPADDRESS);
            fldTable.put(2052, R.string.IDS_SHAREVIEWADDRESS);

            // From 2053, the numbered address parts run in groups of seven (POBOX, EXTENSION,
            // STREET, CITY, STATE, ZIP, COUNTRY). HOME2 starts at 2053, BUSINESS2 at 2060, OTHER2
            // at 2067, HOME3 at 2074, BUSINESS3 at 2081 and OTHER3 at 2088, ending at 2094. Unlike
            // 2002 to 2008, these groups have no PROVINCE entry.
            fldTable.put(2053, R.string.IDS_HOME2POBOX);
            fldTable.put(2054, R.string.IDS_HOME2EXTENSION);
            fldTable.put(2055, R.string.IDS_HOME2STREET);
            fldTable.put(2056, R.string.IDS_HOME2CITY);
            fldTable.put(2057, R.string.IDS_HOME2STATE);
            fldTable.put(2058, R.string.IDS_HOME2ZIP);
            fldTable.put(2059, R.string.IDS_HOME2COUNTRY);
            fldTable.put(2060, R.string.IDS_BUSINESS2POBOX);
            fldTable.put(2061, R.string.IDS_BUSINESS2EXTENSION);
            fldTable.put(2062, R.string.IDS_BUSINESS2STREET);
            fldTable.put(2063, R.string.IDS_BUSINESS2CITY);
            fldTable.put(2064, R.string.IDS_BUSINESS2STATE);
            fldTable.put(2065, R.string.IDS_BUSINESS2ZIP);
            fldTable.put(2066, R.string.IDS_BUSINESS2COUNTRY);
            fldTable.put(2067, R.string.IDS_OTHER2POBOX);
            fldTable.put(2068, R.string.IDS_OTHER2EXTENSION);
            fldTable.put(2069, R.string.IDS_OTHER2STREET);
            fldTable.put(2070, R.string.IDS_OTHER2CITY);
            fldTable.put(2071, R.string.IDS_OTHER2STATE);
            fldTable.put(2072, R.string.IDS_OTHER2ZIP);
            fldTable.put(2073, R.string.IDS_OTHER2COUNTRY);
            fldTable.put(2074, R.string.IDS_HOME3POBOX);
            fldTable.put(2075, R.string.IDS_HOME3EXTENSION);
            fldTable.put(2076, R.string.IDS_HOME3STREET);
            fldTable.put(2077, R.string.IDS_HOME3CITY);
            fldTable.put(2078, R.string.IDS_HOME3STATE);
            fldTable.put(2079, R.string.IDS_HOME3ZIP);
            fldTable.put(2080, R.string.IDS_HOME3COUNTRY);
            fldTable.put(2081, R.string.IDS_BUSINESS3POBOX);
            fldTable.put(2082, R.string.IDS_BUSINESS3EXTENSION);
            fldTable.put(2083, R.string.IDS_BUSINESS3STREET);
            fldTable.put(2084, R.string.IDS_BUSINESS3CITY);
            fldTable.put(2085, R.string.IDS_BUSINESS3STATE);
            fldTable.put(2086, R.string.IDS_BUSINESS3ZIP);
            fldTable.put(2087, R.string.IDS_BUSINESS3COUNTRY);
            fldTable.put(2088, R.string.IDS_OTHER3POBOX);
            fldTable.put(2089, R.string.IDS_OTHER3EXTENSION);
            fldTable.put(2090, R.string.IDS_OTHER3STREET);
            fldTable.put(2091, R.string.IDS_OTHER3CITY);
            fldTable.put(2092, R.string.IDS_OTHER3STATE);
            fldTable.put(2093, R.string.IDS_OTHER3ZIP);
            fldTable.put(2094, R.string.IDS_OTHER3COUNTRY);

            // Codes 3000 to 3036 run without gaps and label fields such as times, recurrence,
            // reminders and status.
            fldTable.put(3000, R.string.IDS_DESCRIPTION);
            fldTable.put(3001, R.string.IDS_RECURRENCE);
            fldTable.put(3002, R.string.IDS_BODY);
            fldTable.put(3003, R.string.IDS_LOCATION);
            fldTable.put(3004, R.string.IDS_URL);
            fldTable.put(3005, R.string.IDS_NOTIFY);
            fldTable.put(3006, R.string.IDS_RINGER);
            fldTable.put(3007, R.string.IDS_DISPLAYREMINDER);
            fldTable.put(3008, R.string.IDS_DURATION);
            fldTable.put(3009, R.string.IDS_AUDIOREMINDER);
            fldTable.put(3010, R.string.IDS_TEMPO);
            fldTable.put(3011, R.string.IDS_COMPLETESTATUS);
            fldTable.put(3012, R.string.IDS_PHONENO);
            fldTable.put(3013, R.string.IDS_STARTTIME);
            fldTable.put(3014, R.string.IDS_ENDTIME);
            fldTable.put(3015, R.string.IDS_PRIORITY);
            fldTable.put(3016, R.string.IDS_ATTACHMENT);
            fldTable.put(3017, R.string.IDS_ATTENDEE);
            fldTable.put(3018, R.string.IDS_CATEGORIES);
            fldTable.put(3019, R.string.IDS_CLASSIFICATION);
            fldTable.put(3020, R.string.IDS_CREATEDTIME);
            fldTable.put(3021, R.string.IDS_COMPLETEDTIME);
            fldTable.put(3022, R.string.IDS_DUETIME);
            fldTable.put(3023, R.string.IDS_EXCEPTION_TIME);
            fldTable.put(3024, R.string.IDS_EXCEPTION_RULE);
            fldTable.put(3025, R.string.IDS_LAST_MODIFIED);
            fldTable.put(3026, R.string.IDS_MAIL_REMINDER);
            fldTable.put(3027, R.string.IDS_NUMBER_RECUR);
            fldTable.put(3028, R.string.IDS_PROCEDURE_REMINDER);
            fldTable.put(3029, R.string.IDS_RELATED_TO);
            fldTable.put(3030, R.string.IDS_RECUR_TIME);
            fldTable.put(3031, R.string.IDS_RECUR_RULE);
            fldTable.put(3032, R.string.IDS_RESOURCES);
            fldTable.put(3033, R.string.IDS_SEQUENCE_NUMBER);
            fldTable.put(3034, R.string.IDS_STATUS);
            fldTable.put(3035, R.string.IDS_TIME_TRANSP);
            fldTable.put(3036, R.string.IDS_UID);

            // The 4000 band is filled in several places in this method, and the entries here start
            // it. Codes 4016 and 4034 to 4038 have no entry anywhere, so GetResID returns null for
            // them.
            fldTable.put(4000, R.string.IDS_ADDRESS);
            fldTable.put(4001, R.string.IDS_TITLE);
            fldTable.put(4002, R.string.IDS_DEPARTMENT);
            fldTable.put(4003, R.string.IDS_BIRTH);
            fldTable.put(4004, R.string.IDS_COMPANYX);
            fldTable.put(4005, R.string.IDS_NICKNAME);
            fldTable.put(4006, R.string.IDS_BUSINESSLABEL);
            fldTable.put(4007, R.string.IDS_HOMELABEL);

            fldTable.put(4008, R.string.IDS_SEX);
            fldTable.put(4009, R.string.IDS_PROFESSION);
            fldTable.put(4010, R.string.IDS_CALLINGENG);
            fldTable.put(4011, R.string.IDS_CALLINGCHN);
            fldTable.put(4012, R.string.IDS_OFFICE);
            fldTable.put(4013, R.string.IDS_FORMALNAME);
            fldTable.put(4014, R.string.IDS_IP);
            fldTable.put(4015, R.string.IDS_JOBTITLE);

            // Code 4016 is skipped, and the list resumes at 4017.
            fldTable.put(4017, R.string.IDS_SPOUSE);
            fldTable.put(4018, R.string.IDS_CHILDREN);
            fldTable.put(4019, R.string.IDS_ANNIVERSARY);
            fldTable.put(4020, R.string.IDS_ASSISTANTNAME);
            fldTable.put(4021, R.string.IDS_MANAGERNAME);

            fldTable.put(4022, R.string.IDS_IMAddress);
            fldTable.put(4023, R.string.IDS_AIM);
            fldTable.put(4024, R.string.IDS_WINDOWSLIVE);
            fldTable.put(4025, R.string.IDS_YAHOO);
            fldTable.put(4026, R.string.IDS_SKYPE);
            fldTable.put(4027, R.string.IDS_QQ);
            fldTable.put(4028, R.string.IDS_GOOGLETALK);
            fldTable.put(4029, R.string.IDS_ICQ);
            fldTable.put(4030, R.string.IDS_JABBER);

            fldTable.put(4031, R.string.IDS_HOMECOMPANY);
            fldTable.put(4032, R.string.IDS_BUSINESSCOMPANY);
            fldTable.put(4033, R.string.IDS_OTHERCOMPANY);
            // Code 4045 follows directly after the 4039 to 4044 pairs put earlier in the address
            // section. Once all the puts have run, the range from 4039 to 4054 has no gaps.
            fldTable.put(4045, R.string.IDS_USER1);
            fldTable.put(4046, R.string.IDS_USER2);
            fldTable.put(4047, R.string.IDS_USER3);
            fldTable.put(4048, R.string.IDS_USER4);
            fldTable.put(4049, R.string.IDS_XIMPP);

            // The 5100 codes are put before 4050 to 4054, which, as with the latitude codes, does
            // not affect lookups. 5102 is the highest key in the table.
            fldTable.put(5100, R.string.IDS_TOTALADDRHOME);
            fldTable.put(5101, R.string.IDS_TOTALADDRBUSINESS);
            fldTable.put(5102, R.string.IDS_TOTALADDROTHER);

            fldTable.put(4050, R.string.IDS_GOOGLETALK_NETMEETING);
            fldTable.put(4051, R.string.IDS_ANDROID_CUSTOM);

            // These three are the last puts. If any earlier put throws, none of them is reached
            // and the method returns false.
            fldTable.put(4052, R.string.IDS_PHONETIC_FIRST_NAME);
            fldTable.put(4053, R.string.IDS_PHONETIC_MIDDLE_NAME);
            fldTable.put(4054, R.string.IDS_PHONETIC_LAST_NAME);
        } catch (Exception e) {
            // Logs through Logger.e with a fixed tag and the exception message. The message
            // argument is null for an exception created without a message.
            Logger.e("FieldIDResTB InitFldTB()", e.getMessage());
            e.printStackTrace();
            // Entries put before the failure stay in fldTable with no rollback, so a false result
            // means the table is partly filled, not empty.
            return false;
        }
        // This line is reached only when every put has completed.
        return true;
    }

    /**
     * Returns the label resource ID for fldId, or null when the ID has no entry. For example, 104
     * gives R.string.IDS_MOBILE1, while 2009 gives null. Callers must check for null before
     * unboxing the result. Passing a null fldId throws NullPointerException, because Hashtable
     * rejects null keys. This method is package-private, so it can be called only from inside
     * com.galmezo.pim.
     */
    Integer GetResID(Integer fldId){
        // A single Hashtable.get, so looking up a high code such as 5102 costs no more than
        // looking up 1. Codes in any gap return null, just like codes outside all bands.
        return fldTable.get(fldId);
    }
}
