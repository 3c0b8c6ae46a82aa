/*
 * Holds two fixed lookup tables built when the class loads: regional web entry points for
 * submitting traffic reports, and labels for common violation kinds. sources pairs each region
 * name with its site in a CitySource, and violationTypes is a plain string array indexed from 0.
 * Neither table has any behaviour of its own; callers read entries by position or by iteration.
 */
package app.location;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 各縣市民眾檢舉入口與常見違規類型清單。
 */
public abstract class ViolationCatalog {

    /**
     * Pairs 22 city or county names, plus one final entry for national highways, each with the
     * address of its report site, in fixed order; listOf returns a read-only list, so entries
     * cannot be added here at runtime.
     */
    public static final List<CitySource> sources = CollectionsKt.listOf(
            new CitySource("臺北市", "https://prsweb.tcpd.gov.tw/"),
            new CitySource("新北市", "https://tvrs.ntpd.gov.tw/"),
            new CitySource("桃園市", "https://tvrweb.typd.gov.tw:3444"),
            new CitySource("臺中市", "https://tvrweb.police.taichung.gov.tw"),
            new CitySource("臺南市", "https://tr.tnpd.gov.tw/TrafficMailbox/Index/92929b01-cf5e-99d6-2539-bee668350a6d"),
            new CitySource("高雄市", "https://policemail.kcg.gov.tw/Index.aspx"),
            new CitySource("基隆市", "https://www.klg.gov.tw/cht/index.php?code=list&ids=65"),
            new CitySource("新竹市", "https://tra6.hccp.gov.tw/new/"),
            new CitySource("新竹縣", "https://traffic.hchpb.gov.tw/"),
            new CitySource("苗栗縣", "https://trv.mpb.gov.tw/Home/Report/"),
            new CitySource("彰化縣", "https://traffic.chpb.gov.tw/ViolatePetition/C005400"),
            new CitySource("南投縣", "https://jiaowei.ncpd.gov.tw/sc11/rwd/rincase1.aspx"),
            new CitySource("雲林縣", "https://trv.ylhpb.gov.tw/Home/Report/"),
            new CitySource("嘉義市", "https://trn.ccpb.gov.tw/"),
            new CitySource("嘉義縣", "https://www.cypd.gov.tw/TrafficMailbox/f21e7f75-04e2-082d-d2ae-1d038340ed7b"),
            new CitySource("屏東縣", "https://trafficmailbox.ptpolice.gov.tw/"),
            new CitySource("宜蘭縣", "https://ppl.report.ilcpb.gov.tw/index.php?catid=10"),
            new CitySource("花蓮縣", "http://hlpb.twgov.mobi/order/index.php"),
            new CitySource("臺東縣", "https://www.ttcpb.gov.tw/chinese/home.jsp?mserno=201105170007&serno=201108090002&contlink=ap/mail1.jsp"),
            new CitySource("澎湖縣", "https://www.phpb.gov.tw/home.jsp?id=404"),
            new CitySource("金門縣", "https://kpb.kinmen.gov.tw/Content_List.aspx?n=40C0F63E039C5390"),
            new CitySource("連江縣", "https://www.lchpd.gov.tw/Chhtml/content/2668"),
            new CitySource("國道（公路警察局）", "https://wos.hpb.gov.tw/RV"));

    /**
     * Twenty-six plain-text violation descriptions, the last three specific to national highways
     * and expressways; each label is a whole string with its own parentheses and slashes, and
     * array order is the order callers get.
     */
    public static final String[] violationTypes = {
            "闖紅燈",
            "未停讓行人（行人穿越道／斑馬線）",
            "轉彎或變換車道未打方向燈",
            "違規轉彎（如禁止左轉、右轉）",
            "違規迴轉",
            "逆向行駛",
            "跨越雙黃線、駛入對向車道",
            "不遵守標誌、標線、號誌（如槽化線、禁行）",
            "違規超車",
            "機車未依規定車道行駛",
            "開上人行道",
            "蛇行、逼車、惡意減速煞車（危險駕駛）",
            "開車時手持手機",
            "機車未戴安全帽",
            "在人行道或行人穿越道停車",
            "在人行道或行人穿越道臨時停車",
            "併排停車",
            "占用身障專用停車位",
            "逆向臨時停車",
            "燈光使用不當",
            "不避讓救護車、消防車等緊急車輛",
            "平交道違規",
            "載貨掉落、飛散或滲漏",
            "國道／快速公路：未保持安全距離",
            "國道／快速公路：違規使用路肩",
            "國道／快速公路：違規變換車道"
    };
}
