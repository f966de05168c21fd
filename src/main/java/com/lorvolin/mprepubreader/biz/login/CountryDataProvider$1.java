/*
 * Fills a HashMap that maps international dialling codes, written as strings without a plus sign,
 * to string resource ids naming each country or region. All filling happens in the constructor: 56
 * calls to CommonUtils.putFourEntries each hand over four codes with their resources, and three
 * direct put calls add the last codes. The resulting map backs CountryCodes.countries, where
 * lookups are exact string matches.
 */
package com.lorvolin.mprepubreader.biz.login;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;

import java.util.HashMap;

/**
 * Extends HashMap directly, so iteration order does not follow the order of the calls below.
 */
public class CountryDataProvider$1 extends HashMap<String, Integer> {
    /**
     * HashMap is Serializable, and the fixed id keeps the serialized form stable across
     * recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only classes in this package, such as CountryCodes, can create it. Each
     * putFourEntries call passes the first resource id before the map argument, then the first
     * code, then three more code and resource pairs. Every resource is named after the code it is
     * paired with.
     */
    CountryDataProvider$1() {
        //美国/加拿大
        CommonUtils.putFourEntries(R.string.country_and_location_1, this, "1", R.string.country_and_location_1264, "1264", R.string.country_and_location_1268, "1268", R.string.country_and_location_1242, "1242");
        // Within this +1 block the codes are not in ascending order; from "20" onward every row
        // follows string order.
        CommonUtils.putFourEntries(R.string.country_and_location_1246, this, "1246", R.string.country_and_location_1284, "1284", R.string.country_and_location_1345, "1345", R.string.country_and_location_1809, "1809");
        CommonUtils.putFourEntries(R.string.country_and_location_1473, this, "1473", R.string.country_and_location_1876, "1876", R.string.country_and_location_1664, "1664", R.string.country_and_location_1787, "1787");
        CommonUtils.putFourEntries(R.string.country_and_location_1869, this, "1869", R.string.country_and_location_1758, "1758", R.string.country_and_location_1784, "1784", R.string.country_and_location_1868, "1868");
        // Rows hold four codes each, so a row can cross a region heading: this one ends with "20",
        // which opens the next run.
        CommonUtils.putFourEntries(R.string.country_and_location_1649, this, "1649", R.string.country_and_location_1340, "1340", R.string.country_and_location_1670, "1670", R.string.country_and_location_20, "20");

        //非洲
        CommonUtils.putFourEntries(R.string.country_and_location_211, this, "211", R.string.country_and_location_212, "212", R.string.country_and_location_213, "213", R.string.country_and_location_216, "216");
        CommonUtils.putFourEntries(R.string.country_and_location_220, this, "220", R.string.country_and_location_221, "221", R.string.country_and_location_222, "222", R.string.country_and_location_223, "223");
        CommonUtils.putFourEntries(R.string.country_and_location_224, this, "224", R.string.country_and_location_225, "225", R.string.country_and_location_226, "226", R.string.country_and_location_227, "227");
        CommonUtils.putFourEntries(R.string.country_and_location_228, this, "228", R.string.country_and_location_229, "229", R.string.country_and_location_230, "230", R.string.country_and_location_231, "231");
        // Gaps in the sequence, such as 235 here, have no key, so get returns null, and unboxing
        // that to int would throw NullPointerException.
        CommonUtils.putFourEntries(R.string.country_and_location_232, this, "232", R.string.country_and_location_233, "233", R.string.country_and_location_234, "234", R.string.country_and_location_236, "236");
        CommonUtils.putFourEntries(R.string.country_and_location_237, this, "237", R.string.country_and_location_238, "238", R.string.country_and_location_239, "239", R.string.country_and_location_240, "240");
        // 243 is missing between 242 and 244, so that code has no entry either.
        CommonUtils.putFourEntries(R.string.country_and_location_241, this, "241", R.string.country_and_location_242, "242", R.string.country_and_location_244, "244", R.string.country_and_location_245, "245");
        CommonUtils.putFourEntries(R.string.country_and_location_246, this, "246", R.string.country_and_location_247, "247", R.string.country_and_location_248, "248", R.string.country_and_location_249, "249");
        CommonUtils.putFourEntries(R.string.country_and_location_250, this, "250", R.string.country_and_location_251, "251", R.string.country_and_location_252, "252", R.string.country_and_location_253, "253");
        CommonUtils.putFourEntries(R.string.country_and_location_254, this, "254", R.string.country_and_location_255, "255", R.string.country_and_location_256, "256", R.string.country_and_location_257, "257");
        CommonUtils.putFourEntries(R.string.country_and_location_258, this, "258", R.string.country_and_location_259, "259", R.string.country_and_location_260, "260", R.string.country_and_location_261, "261");
        CommonUtils.putFourEntries(R.string.country_and_location_262, this, "262", R.string.country_and_location_263, "263", R.string.country_and_location_264, "264", R.string.country_and_location_265, "265");
        CommonUtils.putFourEntries(R.string.country_and_location_266, this, "266", R.string.country_and_location_267, "267", R.string.country_and_location_268, "268", R.string.country_and_location_269, "269");
        CommonUtils.putFourEntries(R.string.country_and_location_27, this, "27", R.string.country_and_location_290, "290", R.string.country_and_location_291, "291", R.string.country_and_location_297, "297");
        // This row continues past 299 into "30" and "31" before the next heading.
        CommonUtils.putFourEntries(R.string.country_and_location_298, this, "298", R.string.country_and_location_299, "299", R.string.country_and_location_30, "30", R.string.country_and_location_31, "31");
        //欧洲
        CommonUtils.putFourEntries(R.string.country_and_location_32, this, "32", R.string.country_and_location_33, "33", R.string.country_and_location_34, "34", R.string.country_and_location_350, "350");
        // Every three-digit code from 351 to 359 is present across this row and the next two.
        CommonUtils.putFourEntries(R.string.country_and_location_351, this, "351", R.string.country_and_location_352, "352", R.string.country_and_location_353, "353", R.string.country_and_location_354, "354");
        CommonUtils.putFourEntries(R.string.country_and_location_355, this, "355", R.string.country_and_location_356, "356", R.string.country_and_location_357, "357", R.string.country_and_location_358, "358");
        // Shorter codes sit where string order puts them: "36" and "37" fall between "359" and
        // "370".
        CommonUtils.putFourEntries(R.string.country_and_location_359, this, "359", R.string.country_and_location_36, "36", R.string.country_and_location_37, "37", R.string.country_and_location_370, "370");
        CommonUtils.putFourEntries(R.string.country_and_location_371, this, "371", R.string.country_and_location_372, "372", R.string.country_and_location_373, "373", R.string.country_and_location_374, "374");
        CommonUtils.putFourEntries(R.string.country_and_location_375, this, "375", R.string.country_and_location_376, "376", R.string.country_and_location_377, "377", R.string.country_and_location_378, "378");
        CommonUtils.putFourEntries(R.string.country_and_location_379, this, "379", R.string.country_and_location_38, "38", R.string.country_and_location_380, "380", R.string.country_and_location_381, "381");
        // 382 and 383 are absent, and so is 388 on the next row.
        CommonUtils.putFourEntries(R.string.country_and_location_384, this, "384", R.string.country_and_location_385, "385", R.string.country_and_location_386, "386", R.string.country_and_location_387, "387");
        CommonUtils.putFourEntries(R.string.country_and_location_389, this, "389", R.string.country_and_location_39, "39", R.string.country_and_location_40, "40", R.string.country_and_location_41, "41");
        // "42" is kept as its own key alongside "420" and "421"; looking up "42" returns only its
        // own resource, never one of the longer codes.
        CommonUtils.putFourEntries(R.string.country_and_location_42, this, "42", R.string.country_and_location_420, "420", R.string.country_and_location_421, "421", R.string.country_and_location_423, "423");
        CommonUtils.putFourEntries(R.string.country_and_location_43, this, "43", R.string.country_and_location_44, "44", R.string.country_and_location_45, "45", R.string.country_and_location_46, "46");
        // "500" closes the European run, and the next heading starts at "501".
        CommonUtils.putFourEntries(R.string.country_and_location_47, this, "47", R.string.country_and_location_48, "48", R.string.country_and_location_49, "49", R.string.country_and_location_500, "500");
        //拉丁美洲和加勒比海
        CommonUtils.putFourEntries(R.string.country_and_location_501, this, "501", R.string.country_and_location_502, "502", R.string.country_and_location_503, "503", R.string.country_and_location_504, "504");
        CommonUtils.putFourEntries(R.string.country_and_location_505, this, "505", R.string.country_and_location_506, "506", R.string.country_and_location_507, "507", R.string.country_and_location_508, "508");
        // The two-digit codes "51" to "58" share rows with three-digit ones, in string order.
        CommonUtils.putFourEntries(R.string.country_and_location_509, this, "509", R.string.country_and_location_51, "51", R.string.country_and_location_52, "52", R.string.country_and_location_53, "53");
        CommonUtils.putFourEntries(R.string.country_and_location_54, this, "54", R.string.country_and_location_55, "55", R.string.country_and_location_56, "56", R.string.country_and_location_57, "57");
        // "590" to "599" are all present across this row and the next two.
        CommonUtils.putFourEntries(R.string.country_and_location_58, this, "58", R.string.country_and_location_590, "590", R.string.country_and_location_591, "591", R.string.country_and_location_592, "592");
        CommonUtils.putFourEntries(R.string.country_and_location_593, this, "593", R.string.country_and_location_594, "594", R.string.country_and_location_595, "595", R.string.country_and_location_596, "596");
        // "5999" follows "599" in string order and is a distinct four-digit key.
        CommonUtils.putFourEntries(R.string.country_and_location_597, this, "597", R.string.country_and_location_598, "598", R.string.country_and_location_599, "599", R.string.country_and_location_5999, "5999");
        //亚洲
        CommonUtils.putFourEntries(R.string.country_and_location_60, this, "60", R.string.country_and_location_61, "61", R.string.country_and_location_62, "62", R.string.country_and_location_63, "63");
        CommonUtils.putFourEntries(R.string.country_and_location_64, this, "64", R.string.country_and_location_65, "65", R.string.country_and_location_66, "66", R.string.country_and_location_670, "670");
        //大洋洲
        CommonUtils.putFourEntries(R.string.country_and_location_672, this, "672", R.string.country_and_location_673, "673", R.string.country_and_location_674, "674", R.string.country_and_location_675, "675");
        CommonUtils.putFourEntries(R.string.country_and_location_676, this, "676", R.string.country_and_location_677, "677", R.string.country_and_location_678, "678", R.string.country_and_location_679, "679");
        // 680 through 692 form an unbroken run across this row and the next three.
        CommonUtils.putFourEntries(R.string.country_and_location_680, this, "680", R.string.country_and_location_681, "681", R.string.country_and_location_682, "682", R.string.country_and_location_683, "683");
        CommonUtils.putFourEntries(R.string.country_and_location_684, this, "684", R.string.country_and_location_685, "685", R.string.country_and_location_686, "686", R.string.country_and_location_687, "687");
        CommonUtils.putFourEntries(R.string.country_and_location_688, this, "688", R.string.country_and_location_689, "689", R.string.country_and_location_690, "690", R.string.country_and_location_691, "691");
        // Single-digit "7" lands after "692" because the codes are in string order.
        CommonUtils.putFourEntries(R.string.country_and_location_692, this, "692", R.string.country_and_location_7, "7", R.string.country_and_location_81, "81", R.string.country_and_location_82, "82");
        // 851 is absent; 850 is followed directly by 852 and 853.
        CommonUtils.putFourEntries(R.string.country_and_location_84, this, "84", R.string.country_and_location_850, "850", R.string.country_and_location_852, "852", R.string.country_and_location_853, "853");
        //亚洲
        CommonUtils.putFourEntries(R.string.country_and_location_855, this, "855", R.string.country_and_location_856, "856", R.string.country_and_location_86, "86", R.string.country_and_location_880, "880");
        // "886" is followed by "90" because 887 to 899 have no entries and "9" sorts after "88".
        CommonUtils.putFourEntries(R.string.country_and_location_886, this, "886", R.string.country_and_location_90, "90", R.string.country_and_location_91, "91", R.string.country_and_location_92, "92");
        CommonUtils.putFourEntries(R.string.country_and_location_93, this, "93", R.string.country_and_location_94, "94", R.string.country_and_location_95, "95", R.string.country_and_location_960, "960");
        CommonUtils.putFourEntries(R.string.country_and_location_961, this, "961", R.string.country_and_location_962, "962", R.string.country_and_location_963, "963", R.string.country_and_location_964, "964");
        // 961 through 968 and 970 through 977 all appear; 969 does not.
        CommonUtils.putFourEntries(R.string.country_and_location_965, this, "965", R.string.country_and_location_966, "966", R.string.country_and_location_967, "967", R.string.country_and_location_968, "968");
        CommonUtils.putFourEntries(R.string.country_and_location_970, this, "970", R.string.country_and_location_971, "971", R.string.country_and_location_972, "972", R.string.country_and_location_973, "973");
        CommonUtils.putFourEntries(R.string.country_and_location_974, this, "974", R.string.country_and_location_975, "975", R.string.country_and_location_976, "976", R.string.country_and_location_977, "977");
        // 997 and 999 are absent, while 992 to 996 and 998 are present.
        CommonUtils.putFourEntries(R.string.country_and_location_98, this, "98", R.string.country_and_location_992, "992", R.string.country_and_location_993, "993", R.string.country_and_location_994, "994");
        // Only three codes remain after the last full row of four, so they are added with plain
        // put calls.
        put("995", R.string.country_and_location_995);
        put("996", R.string.country_and_location_996);
        // The map is complete once the constructor returns; nothing else in this class adds or
        // removes entries.
        put("998", R.string.country_and_location_998);
    }
}
