/*
 * Turns a shipment-tracking JSON response into a model holding the shipment state, tracking
 * number, carrier code, carrier display name, a reason text and a list of trace entries. The
 * constructor reads the scalar fields first and derives the carrier name from the already-read
 * carrier code through a fixed lookup chain. It then copies the trace entries in JSON order,
 * reverses them so the last one comes first, and flags that entry as the current one. If no
 * entries result, a single placeholder entry carrying the reason text is added, so the list is
 * never empty once construction finishes.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsModel implements Serializable
{
	/**
	 * Every text field starts as an empty string, so a model stays non-null even when the JSON
	 * lacks that key.
	 */
	public String  state = "";
	public String logisticCode = "";
	public String shipperCode = "";
	public String shipperName = "";
	public String reason = "";
	/**
	 * After construction this holds the entries newest first, with exactly one entry flagged as
	 * first; it holds the reason placeholder when the JSON had no entries.
	 */
	public List<LogisticsItemModel> trace = new ArrayList<LogisticsItemModel>();
	
	/**
	 * A non-static inner class, so each entry can only be created through an enclosing
	 * LogisticsModel, and serializing an entry also serializes that enclosing model.
	 */
	public class LogisticsItemModel implements Serializable
	{
		public String time = "";
		public String context = "";
		/**
		 * True only for the entry shown as the current position of the shipment; the outer
		 * constructor sets it on the newest entry or on the placeholder.
		 */
		public boolean first = false;
		public LogisticsItemModel(String t, String c, boolean b)
		{
			time = t;
			context = c;
			first = b;
		}
		
		/**
		 * Leaves first false, because only the outer constructor knows which entry is newest; a
		 * missing AcceptTime or AcceptStation key gives an empty string.
		 */
		public LogisticsItemModel(JSONObject json) throws JSONException
		{
			time = json.optString("AcceptTime");
			context = json.optString("AcceptStation");
		}
	}
	
	/**
	 * Compares shipperCode exactly and case-sensitively against each known code in turn, so the
	 * lowercase "hq568" matches only in lowercase; an unknown or empty code falls through to the
	 * final empty string.
	 */
	private String getShipperName()
	{
		return shipperCode.equals("7TLSWL") ? "7天连锁物流" :
			   shipperCode.equals("AJ") ? "安捷快递" :
			   shipperCode.equals("ANE")? "安能物流" :
			   shipperCode.equals("AXD")? "安信达快递":
			   shipperCode.equals("BALUNZHI")? "巴伦支快递":
			   shipperCode.equals("BFDF")? "百福东方":
			   shipperCode.equals("BKWL")? "宝凯物流":
			   shipperCode.equals("BQXHM")? "北青小红帽":
			   shipperCode.equals("BSWL")? "邦送物流":
			   shipperCode.equals("BTWL")? "百世物流":
			   shipperCode.equals("CCES")? "CCES快递":
			   shipperCode.equals("CITY100")? "城市100":
			   shipperCode.equals("COE")? "COE东方快递":
			   shipperCode.equals("CSCY")? "长沙创一":
			   shipperCode.equals("CXWL")? "传喜物流":
			   shipperCode.equals("DBL")? "德邦":
			   shipperCode.equals("DCWL")? "德创物流":
			   shipperCode.equals("DHWL")? "东红物流":
			   shipperCode.equals("DSWL")? "D速物流":
			   shipperCode.equals("DTKD")? "店通快递":
			   shipperCode.equals("DTWL")? "大田物流":
			   shipperCode.equals("DYWL")? "大洋物流快递":
			   shipperCode.equals("EMS")? "EMS":
			   shipperCode.equals("FAST")? "快捷速递":
			   shipperCode.equals("FBKD")? "飞豹快递":
			   shipperCode.equals("FEDEX")? "FedEx联邦快递":
			   shipperCode.equals("FHKD")? "飞狐快递":
			   shipperCode.equals("FKD")? "飞康达":
			   shipperCode.equals("FYPS")? "飞远配送":
			   shipperCode.equals("FYSD")? "凡宇速递":
			   shipperCode.equals("GDEMS")? "广东邮政":
			   shipperCode.equals("GDKD")? "冠达快递":
			   shipperCode.equals("GHX")? "挂号信":
			   shipperCode.equals("GKSD")? "港快速递":
			   shipperCode.equals("GSD")? "共速达":
			   shipperCode.equals("GTKD")? "广通速递":
			   shipperCode.equals("GTO")? "国通快递":
			   shipperCode.equals("GTSD")? "高铁速递":
			   shipperCode.equals("HBJH")? "河北建华":
			   shipperCode.equals("HFWL")? "汇丰物流":
			   shipperCode.equals("HHKD")? "华航快递":
			   shipperCode.equals("HHTT")? "天天快递":
			   shipperCode.equals("HLKD")? "韩润物流":
			   shipperCode.equals("HLWL")? "恒路物流":
			   shipperCode.equals("HMJKD")? "黄马甲快递":
			   shipperCode.equals("HMSD")? "海盟速递":
			   shipperCode.equals("HOAU")? "天地华宇":
			   shipperCode.equals("hq568")? "华强物流":
			   shipperCode.equals("HQKY")? "华企快运":
			   shipperCode.equals("HSWL")? "昊盛物流":
			   shipperCode.equals("HTKY")? "百世汇通":
			   shipperCode.equals("HTWL")? "户通物流":
			   shipperCode.equals("HXLWL")? "华夏龙物流":
			   shipperCode.equals("HYLSD")? "好来运快递":
			   shipperCode.equals("JD")? "京东快递":
			   shipperCode.equals("JGSD")? "京广速递":
			   shipperCode.equals("JIUYE")? "九曳供应链":
			   shipperCode.equals("JJKY")? "佳吉快运":
			   shipperCode.equals("JLDT")? "嘉里大通":
			   shipperCode.equals("JTKD")? "捷特快递":
			   shipperCode.equals("JXD")? "急先达":
			   shipperCode.equals("JYKD")? "晋越快递":
			   shipperCode.equals("JYM")? "加运美":
			   shipperCode.equals("JYSD")? "久易快递":
			   shipperCode.equals("JYWL")? "佳怡物流":
			   shipperCode.equals("KLWL")? "康力物流":
			   shipperCode.equals("KTKD")? "快淘快递":
			   shipperCode.equals("KYDSD")? "快优达速递":
			   shipperCode.equals("KYWL")? "跨越速递":
			   shipperCode.equals("LB")? "龙邦快递":
			   shipperCode.equals("LBKD")? "联邦快递":
			   shipperCode.equals("LHKD")? "蓝弧快递":
			   shipperCode.equals("LHT")? "联昊通速递":
			   shipperCode.equals("LJD")? "乐捷递":
			   shipperCode.equals("LJS")? "立即送":
			   shipperCode.equals("MB")? "民邦速递":
			   shipperCode.equals("MDM")? "门对门":
			   shipperCode.equals("MHKD")? "民航快递":
			   shipperCode.equals("MLWL")? "明亮物流":
			   shipperCode.equals("MSKD")? "闽盛快递":
			   shipperCode.equals("NEDA")? "能达速递":
			   shipperCode.equals("NJSBWL")? "南京晟邦物流":
			   shipperCode.equals("PADTF")? "平安达腾飞快递":
			   shipperCode.equals("PXWL")? "陪行物流":
			   shipperCode.equals("QCKD")? "全晨快递":
			   shipperCode.equals("QFKD")? "全峰快递":
			   shipperCode.equals("QRT")? "全日通快递":
			   shipperCode.equals("RFD")? "如风达":
			   shipperCode.equals("RLWL")? "日昱物流":
			   shipperCode.equals("SAD")? "赛澳递":
			   shipperCode.equals("SAWL")? "圣安物流":
			   shipperCode.equals("SBWL")? "盛邦物流":
			   shipperCode.equals("SDHH")? "山东海红":
			   shipperCode.equals("SDWL")? "上大物流":
			   shipperCode.equals("SF")? "顺丰快递":
			   shipperCode.equals("SFWL")? "盛丰物流":
			   shipperCode.equals("SHLDHY")? "上海林道货运":
			   shipperCode.equals("SHWL")? "盛辉物流":
			   shipperCode.equals("SJWL")? "穗佳物流":
			   shipperCode.equals("ST")? "速通物流":
			   shipperCode.equals("STO")? "申通快递":
			   shipperCode.equals("STSD")? "三态速递":
			   shipperCode.equals("SURE")? "速尔快递":
			   shipperCode.equals("SXHMJ")? "山西红马甲":
			   shipperCode.equals("SYJHE")? "沈阳佳惠尔":
			   shipperCode.equals("SYKD")? "世运快递":
			   shipperCode.equals("THTX")? "通和天下":
			   shipperCode.equals("TSSTO")? "唐山申通":
			   shipperCode.equals("UAPEX")? "全一快递":
			   shipperCode.equals("UC")? "优速快递":
			   shipperCode.equals("WJWL")? "万家物流":
			   shipperCode.equals("WTP")? "微特派":
			   shipperCode.equals("WXWL")? "万象物流":
			   shipperCode.equals("XBWL")? "新邦物流":
			   shipperCode.equals("XFEX")? "信丰快递":
			   shipperCode.equals("XGYZ")? "香港邮政":
			   shipperCode.equals("XLYT")? "祥龙运通":
			   shipperCode.equals("XYT")? "希优特":
			   shipperCode.equals("YADEX")? "源安达快递":
			   shipperCode.equals("YBJ")? "邮必佳":
			   shipperCode.equals("YCWL")? "远成物流":
			   shipperCode.equals("YD")? "韵达快递":
			   shipperCode.equals("YDH")? "义达国际物流":
			   shipperCode.equals("YFEX")? "越丰物流":
			   shipperCode.equals("YFHEX")? "原飞航物流":
			   shipperCode.equals("YFSD")? "亚风快递":
			   shipperCode.equals("YJSD")? "银捷速递":
			   shipperCode.equals("YLSY")? "亿领速运":
			   shipperCode.equals("YMWL")? "英脉物流":
			   shipperCode.equals("YSH")? "亿顺航":
			   shipperCode.equals("YSKY")? "音素快运":
			   shipperCode.equals("YTD")? "易通达":
			   shipperCode.equals("YTFH")? "一统飞鸿":
			   shipperCode.equals("YTKD")? "运通快递":
			   shipperCode.equals("YTO")? "圆通速递":
			   shipperCode.equals("YXWL")? "宇鑫物流":
			   shipperCode.equals("YZPY")? "邮政平邮/小包":
			   shipperCode.equals("ZENY")? "增益快递":
			   shipperCode.equals("ZHQKD")? "汇强快递":
			   shipperCode.equals("ZJS")? "宅急送":
			   shipperCode.equals("ZMKM")? "芝麻开门":
			   shipperCode.equals("ZRSD")? "中睿速递":
			   shipperCode.equals("ZTE")? "众通快递":
			   shipperCode.equals("ZTKY")? "中铁快运":
			   shipperCode.equals("ZTO")? "中通速递":
			   shipperCode.equals("ZTWL")? "中铁物流":
			   shipperCode.equals("ZTWY")? "中天万运":
			   shipperCode.equals("ZWYSD")? "中外运速递":
			   shipperCode.equals("ZYWL")? "中邮物流":
			   shipperCode.equals("ZZJH")? "郑州建华" :"";
	}
	
	public LogisticsModel(JSONObject json) throws JSONException
	{
		state = json.optString("state");
		logisticCode = json.optString("LogisticCode");
		shipperCode = json.optString("ShipperCode");
		// This has to run after shipperCode is assigned, because the lookup reads that field and
		// would otherwise see the initial empty string.
		shipperName = getShipperName();
		reason = json.optString("Reason");
		// Without a Traces key the list stays empty here and is filled with the placeholder below.
		if (json.has("Traces"))
		{
			JSONArray jsonTraces = json.optJSONArray("Traces");
			List<LogisticsItemModel> tmp = new ArrayList<LogisticsItemModel>();
			// Collects the entries first, in the order the JSON lists them, so that they can be
			// walked backwards afterwards.
			for (int i = 0; i < jsonTraces.length(); i++)
			{
				LogisticsItemModel item = new LogisticsItemModel(jsonTraces.getJSONObject(i));
				tmp.add(item);
			}
			
			// newest entry first; it gets marked as the current one
			boolean newest = true;
			// Walks from the last entry to the first, so the last JSON entry becomes the head of
			// trace; for example, JSON entries A, B, C become C, B, A, and only C gets first set
			// to true.
			for (int i = tmp.size()-1; i >= 0; i--)
			{
				LogisticsItemModel item = tmp.get(i);
				if (newest)
				{
					item.first = true;
					newest = false;
				}
				trace.add(item);
			}
		}
		
		// Covers both a missing Traces key and an empty array, so anything that shows trace always
		// has at least one row, here with no time and the reason as its text.
		if (trace.size() == 0)
		{
			trace.add(new LogisticsItemModel("", reason, true));
		}
	}
}
