/*
 * Maps numeric region codes to Chinese province and city names and back, using four parallel
 * lookup tables, and computes great-circle distances between coordinates. capitalCode and
 * capitalText pair each province code with its name by index, and row i of pandc and pandcNum
 * holds the city names and codes of province i. Every lookup depends on those indexes staying
 * aligned, so the setters and addOption must replace the tables together. The static distance
 * methods use no table state: getDistance reads the device position from BaiduLocation and passes
 * it through gps2kmStr to gps2km.
 */
package com.quateren.vyuan.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class LocationUtils {
	/**
	 * Radius in metres; gps2km multiplies the angle by it and then divides by 1000 to return
	 * kilometres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;
	
	/**
	 * Province codes, index-aligned with capitalText and with the rows of pandc and pandcNum.
	 * Lookups build a province code from a city code by replacing its last three digits with
	 * "000". Any code not starting with "101" maps to the final "99999999" entry.
	 */
	private String[] capitalCode = new String[] { "10102000", "10103000", "10104000", "10105000",
			"10131000", "10118000", "10101000", "10107000", "10116000",
			"10115000", "10120000", "10117000", "10114000", "10112000",
			"10113000", "10124000", "10126000", "10108000", "10123000",
			"10129000", "10125000", "10127000", "10110000", "10106000",
			"10119000", "10130000", "10121000", "10109000", "10128000",
			"10122000", "10111000", "10133000", "10132000", "10134000", "99999999" };
	/**
	 * Province names; entry i names capitalCode[i]. The last entry, "海外", is treated specially by
	 * both name builders.
	 */
	private String[] capitalText = new String[] { "北京", "上海", "天津", "重庆", "浙江", "江苏",
			"广东", "福建", "湖南", "湖北", "辽宁", "吉林", "黑龙江", "河北", "河南", "山东",
			"陕西", "甘肃", "青海", "新疆", "山西", "四川", "贵州", "安徽", "江西", "云南",
			"内蒙古", "广西", "西藏", "宁夏", "海南", "香港", "澳门", "台湾", "海外" };
	
	private String[] city = new String[] { "选择省份" };
	/**
	 * City names per province; pandc[i][j] is named by code pandcNum[i][j], so each row must match
	 * pandcNum's row in length and order.
	 */
	private String[][] pandc = new String[][] { { "北京" }, { "上海" }, { "天津" },
			{ "重庆" }, { "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州", "舟山", "台州",
					"丽水" },
			{ "南京", "无锡", "徐州", "常州", "苏州", "南通", "连云港", "淮安", "盐城", "扬州", "镇江",
					"泰州", "宿迁" },
			{ "广州", "韶关", "深圳", "珠海", "汕头", "佛山", "江门", "湛江", "茂名", "肇庆", "惠州",
					"梅州", "汕尾", "河源", "阳江", "清远", "东莞", "中山", "潮州", "揭阳", "云浮" },
			{ "福州", "厦门", "莆田", "三明", "泉州", "漳州", "南平", "龙岩", "宁德" },
			{ "长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德", "张家界", "益阳", "郴州",
					"永州", "怀化", "娄底", "湘西" },
			{ "武汉", "黄石", "十堰", "宜昌", "襄阳", "鄂州", "荆门", "孝感", "荆州", "黄冈",
					"咸宁", "随州", "恩施", "仙桃", "潜江", "天门", "神农架" },
			{ "沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新", "辽阳",
					"盘锦", "铁岭", "朝阳", "葫芦岛" },
			{ "长春", "吉林", "四平", "辽源", "通化", "白山", "松原", "白城", "延边" },
			{ "哈尔滨", "齐齐哈尔", "鸡西", "鹤岗", "双鸭山", "大庆", "伊春", "佳木斯", "七台河",
					"牡丹江", "黑河", "绥化", "大兴安岭" },
			{ "石家庄", "唐山", "秦皇岛", "邯郸", "邢台", "保定", "张家口", "承德", "沧州", "廊坊",
					"衡水" },
			{ "郑州", "开封", "洛阳", "平顶山", "安阳", "鹤壁", "新乡", "焦作", "濮阳", "许昌",
					"漯河", "三门峡", "南阳", "商丘", "信阳", "周口", "驻马店", "济源" },
			{ "济南", "青岛", "淄博", "枣庄", "东营", "烟台", "潍坊", "济宁", "泰安", "威海",
					"日照", "莱芜", "临沂", "德州", "聊城", "滨州", "菏泽" },
			{ "西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中", "榆林", "安康", "商洛" },
			{ "兰州", "嘉峪关", "金昌", "白银", "天水", "武威", "张掖", "平凉", "酒泉", "庆阳",
					"定西", "陇南", "临夏", "甘南" },
			{ "西宁", "海东", "海北", "黄南", "海南", "果洛", "玉树", "海西" },
			{ "乌鲁木齐", "克拉玛依", "吐鲁番", "哈密", "昌吉", "博尔塔拉", "巴音郭楞", "阿克苏",
					"克孜勒苏", "喀什", "和田", "伊犁", "塔城", "阿勒泰", "石河子", "阿拉尔",
					"图木舒克", "五家渠" },
			{ "太原", "大同", "阳泉", "长治", "晋城", "朔州", "晋中", "运城", "忻州", "临汾", "吕梁" },
			{ "成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳", "广元", "遂宁", "内江", "乐山",
					"南充", "眉山", "宜宾", "广安", "达州", "雅安", "巴中", "资阳", "阿坝",
					"甘孜", "凉山" },
			{ "贵阳","六盘水", "遵义", "安顺", "铜仁","黔西南","毕节", "黔东南", "黔南"},
			{ "合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "淮北", "铜陵", "安庆", "黄山", "滁州",
					"阜阳", "宿州", "巢湖", "六安", "亳州", "池州", "宣城" },
			{ "南昌", "景德镇", "萍乡", "九江", "新余", "鹰潭", "赣州", "吉安", "宜春", "抚州",
					"上饶" },
			{ "昆明", "曲靖", "玉溪", "保山", "昭通", "丽江", "普洱", "临沧", "楚雄", "红河",
					"文山", "西双版纳", "大理", "德宏", "怒江", "迪庆" },
			{ "呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯", "呼伦贝尔", "巴彦淖尔",
					"乌兰察布", "兴安盟", "锡林郭勒盟", "阿拉善盟" },
			{ "南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林", "百色",
					"贺州", "河池", "来宾", "崇左" },
			{ "拉萨", "昌都", "山南", "日喀则", "那曲", "阿里", "林芝" },
			{ "银川", "石嘴山", "吴忠", "固原", "中卫" },
			{ "海口", "三亚", "五指山", "琼海", "儋州", "文昌", "万宁", "东方", "定安", "屯昌",
					"澄迈", "临高", "白沙", "昌江", "乐东", "陵水", "保亭", "琼中", "西沙群岛",
					"南沙群岛", "中沙群岛" }, { "香港" }, { "澳门" }, { "台湾" },
			{ "美国", "加拿大", "澳大利亚", "新西兰", "英国", "法国", "德国", "荷兰", "瑞士", "希腊",
					"挪威", "瑞典", "丹麦", "芬兰", "爱尔兰", "奥地利", "意大利", "乌克兰", "俄罗斯",
					"西班牙", "韩国", "新加坡", "马来西亚", "印度", "泰国", "日本", "巴西", "阿根廷",
					"南非", "埃及", "其它" } };

	
	/**
	 * City codes per province, parallel to pandc. Single-entry rows repeat the province code
	 * itself, which addOption uses to decide whether to prepend a custom city.
	 */
	private String[][] pandcNum = new String[][] { { "10102000" },
			{ "10103000" },
			{ "10104000" },
			{ "10105000" },
			{ "10131001", "10131003", "10131002", "10131006", "10131005",
					"10131004", "10131009", "10131011", "10131015",
					"10131012", "10131010" },
			{ "10118001", "10118003", "10118004", "10118005", "10118002",
					"10118011", "10118007", "10118016", "10118009",
					"10118010", "10118006", "10118051", "10118063" },
			{ "10101002", "10101015", "10101201", "10101005", "10101013",
					"10101003", "10101016", "10101004", "10101012",
					"10101006", "10101008", "10101014", "10101028",
					"10101023", "10101022", "10101018", "10101007",
					"10101011", "10101020", "10101026", "10101068" },
			{ "10107001", "10107002", "10107010", "10107009", "10107003",
					"10107007", "10107004", "10107008", "10107013" },
			{ "10116001", "10116002", "10116014", "10116009", "10116010",
					"10116004", "10116005", "10116013", "10116003",
					"10116011", "10116075", "10116008", "10116007",
					"10116097" },
			{ "10115001", "10115002", "10115007", "10115008", "10115014",
					"10115004", "10115012", "10115013", "10115010",
					"10115011", "10115006", "10115062", "10115009",
					"10115066", "10115071", "10115034", "10115016" },
			{ "10120001", "10120006", "10120004", "10120003", "10120007",
					"10120008", "10120009", "10120005", "10120011",
					"10120013", "10120012", "10120002", "10120010",
					"10120014" },
			{ "10117001", "10117002", "10117006", "10117028", "10117004",
					"10117048", "10117008", "10117007", "10117049" },
			{ "10114001", "10114005", "10114009", "10114020", "10114024",
					"10114007", "10114042", "10114003", "10114067",
					"10114004", "10114053", "10114002", "10114008" },
			{ "10112001", "10112006", "10112008", "10112004", "10112003",
					"10112010", "10112011", "10112009", "10112005",
					"10112007", "10112002" },
			{ "10113001", "10113013", "10113009", "10113010", "10113003",
					"10113015", "10113002", "10113017", "10113016",
					"10113004", "10113006", "10113011", "10113012",
					"10113014", "10113007", "10113008", "10113005",
					"10113099" },
			{ "10124003", "10124001", "10124004", "10124014", "10124007",
					"10124009", "10124008", "10124015", "10124011",
					"10124002", "10124016", "10124068", "10124013",
					"10124006", "10124005", "10124018", "10124012" },
			{ "10126001", "10126010", "10126006", "10126011", "10126002",
					"10126003", "10126008", "10126005", "10126007",
					"10126098" },
			{ "10108001", "10108023", "10108006", "10108078", "10108007",
					"10108003", "10108002", "10108009", "10108004",
					"10108064", "10108008", "10108084", "10108022",
					"10108012" },
			{ "10123001", "10123045", "10123046", "10123047", "10123048",
					"10123002", "10123003", "10123005" },
			{ "10129001", "10129004", "10129009", "10129008", "10129017",
					"10129089", "10129007", "10129010", "10129088",
					"10129011", "10129012", "10129090", "10129086",
					"10129006", "10129002", "10129042", "10129091",
					"10129092" },
			{ "10125001", "10125005", "10125009", "10125010", "10125011",
					"10125034", "10125107", "10125008", "10125003",
					"10125006", "10125108" },
			{ "10127001", "10127014", "10127017", "10127016", "10127018",
					"10127005", "10127010", "10127117", "10127013",
					"10127002", "10127011", "10127056", "10127015",
					"10127070", "10127137", "10127008", "10127125",
					"10127021", "10127007", "10127009", "10127003" },
			{ "10110001", "10110002", "10110007", "10110006", "10110055",
					"10110082", "10110021", "10110083", "10110084" },
			{ "10106001", "10106009", "10106003", "10106002", "10106075",
					"10106042", "10106013", "10106011", "10106012",
					"10106008", "10106005", "10106004", "10106007",
					"10106006", "10106072", "10106079", "10106080" },
			{ "10119001", "10119003", "10119007", "10119002", "10119040",
					"10119005", "10119008", "10119009", "10119006",
					"10119010", "10119004" },
			{ "10130001", "10130002", "10130011", "10130010", "10130003",
					"10130030", "10130052", "10130009", "10130008",
					"10130098", "10130005", "10130127", "10130007",
					"10130128", "10130129", "10130130" },
			{ "10121001", "10121003", "10121005", "10121008", "10121011",
					"10121092", "10121093", "10121094", "10121095",
					"10121091", "10121089", "10121090" },
			{ "10109001", "10109002", "10109007", "10109008", "10109010",
					"10109006", "10109003", "10109014", "10109005",
					"10109004", "10109089", "10109009", "10109018",
					"10109083" },
			{ "10128001", "10128003", "10128004", "10128005", "10128002",
					"10128006", "10128007" },
			{ "10122001", "10122002", "10122010", "10122003", "10122011" },
			{ "10111001", "10111002", "10111021", "10111007", "10111020",
					"10111006", "10111017", "10111013", "10111014",
					"10111016", "10111004", "10111015", "10111012",
					"10111005", "10111018", "10111019", "10111010",
					"10111011", "10111003", "10111008", "10111009" },
			{ "10133000" },
			{ "10132000" },
			{ "10134000" },{ "10500000", 
				"10600000", 
				"10800000", 
				"11300000", 
				"10900000", 
				"11000000", 
				"11100000", 
				"13400000", 
				"13900000", 
				"14800000", 
				"13500000", 
				"13800000", 
				"14700000", 
				"13300000", 
				"15200000", 
				"14500000", 
				"13200000", 
				"13100000", 
				"11200000", 
				"13700000", 
				"11900000", 
				"11800000", 
				"11500000", 
				"12400000", 
				"11400000", 
				"10700000", 
				"14100000", 
				"14000000", 
				"15900000", 
				"15800000", 
				"16400000" } };

	/**
	 * Returns the field itself, so edits by the caller change every later lookup.
	 */
	public String[] getCapitalText() {
		return capitalText;
	}


	/**
	 * Replacing one table without the others breaks the index pairing that the lookups rely on.
	 */
	public void setCapitalText(String[] capitalText) {
		this.capitalText = capitalText;
	}


	public String[][] getPandc() {
		return pandc;
	}

	public void setPandc(String[][] pandc) {
		this.pandc = pandc;
	}

	public String[] getCapitalCode() {
		return capitalCode;
	}

	public void setCapitalCode(String[] capitalCode) {
		this.capitalCode = capitalCode;
	}

	public String[][] getPandcNum() {
		return pandcNum;
	}

	public void setPandcNum(String[][] pandcNum) {
		this.pandcNum = pandcNum;
	}

	/**
	 * 根据cityNum获得城市名称
	 */
	public String getCityAllNameByCityNum(String cityNum) {
		// Stays empty when the code is "10100000", empty, or matches no province.
		String cityName = "";
		if ("10100000".equals(cityNum)) {
			return cityName;
		}
		try{
			if (!TextUtils.isEmpty(cityNum)) {
				// Example: "10131003" gives province code "10131000".
				String provinceString = (String) cityNum.subSequence(0,
						cityNum.length() - 3)
						+ "000";
				if (!cityNum.startsWith("101")) {
					provinceString = "99999999";
				}
				// Matches index 4 ("浙江"), then finds "10131003" at position 1 in pandcNum[4] and
				// appends pandc[4][1], producing "浙江宁波".
				for (int i = 0; i < capitalCode.length; i++) {
					if (capitalCode[i].equalsIgnoreCase(provinceString)) {
						int proviceIndex = i;
						cityName += capitalText[proviceIndex];
						String[] tempCityNum = this.getPandcNum()[i];
						for (int j = 0; j < tempCityNum.length; j++) {
							if (tempCityNum[j].equalsIgnoreCase(cityNum)) {
								int cityIndex = j;
								// When the city name equals the province name (single-city rows
								// such as "北京"), or the province is "海外", the result is only the
								// city name rather than a doubled or prefixed one.
								if (!pandc[proviceIndex][cityIndex]
										.equals(cityName)
										&& !"海外".equals(cityName)) {
									cityName += TextUtils.isEmpty(cityName) ? ""
											: "";
									cityName += pandc[proviceIndex][cityIndex];
								} else {
									cityName = pandc[proviceIndex][cityIndex];
								}
								break;
							}
						}
					}
				}
			}
		}catch(Exception e){
			// Any exception, for example from a code shorter than three characters, is logged, and
			// whatever name was built so far is returned.
			AppLog.e("ERROR", "getCityAllNameByCityNum error : cityNum="+cityNum, e);
		}
		
		return cityName;
	}

	/**
	 * 根据cityName获得cityNum
	 */
	public String getCityNumByCityName(String cityName) {
	    // Scans provinces, then cities, in table order and returns the first exact match. A name
	    // present in more than one row resolves to the earliest row. Returns null when nothing
	    // matches.
	    for (int i = 0; i < pandc.length; i++) {
	        String[] cities = pandc[i];
	        for (int j = 0; j < cities.length; j++) {
	            String name = cities[j];
	            if (name.equals(cityName)) {
	                return pandcNum[i][j];
	            }
	        }
	    }

	    return null;
	}

	/**
	 * Matches by suffix, so a full name such as "浙江宁波" resolves through its city part to
	 * "10131003". The first city in table order that is a suffix wins. Null or empty input gives
	 * null.
	 */
	public String geCityNumByCityAllName(String cityAllName) {
	    String citynum = null;

	    if (!TextUtils.isEmpty(cityAllName)) {
	        for (int i = 0; i < pandc.length; i++) {
	            String[] cities = pandc[i];
	            for (int j = 0; j < cities.length; j++) {
	                String name = cities[j];
	                if (cityAllName.endsWith(name)) {
	                    return pandcNum[i][j];
	                }
	            }
	        }
	    }

	    return citynum;
	}

	/**
	 * 根据cityCode获得城市名称
	 */
	public String getCompleteCitiName(String cityCode, String txtDefault) {
	    String cityName = null;
	    // A null code, or one shorter than three characters, throws here, since no try block wraps
	    // it.
	    String provinceCode = (String) cityCode.subSequence(0, cityCode.length() - 3) + "000";
	    if (!cityCode.startsWith("101")) {
	        provinceCode = "99999999";
	    }

	    boolean isProvExtsts = false;
	    boolean isCityExtsts = false;
	    for (int i = 0; i < capitalCode.length; i++) {
	        if (capitalCode[i].equalsIgnoreCase(provinceCode)) {
	            String[] tempCityNum = this.getPandcNum()[i];
	            // Under "海外" the province part is dropped, so only the city name or the default is
	            // shown.
	            cityName = "海外".equals(this.getCapitalText()[i]) ? "" : this.getCapitalText()[i];
	            int indexProvince = i;
	            isProvExtsts = true;
	            for (int j = 0; j < tempCityNum.length; j++) {
	                if (tempCityNum[j].equalsIgnoreCase(cityCode)) {
	                    String tempCity = this.getPandc()[indexProvince][j];
	                    // Single-city provinces would otherwise repeat the name, for example
	                    // "北京北京".
	                    if (!cityName.equals(tempCity)) {
	                        cityName += tempCity;
	                    }
	                    isCityExtsts = true;
	                    break;
	                }
	            }
	            // Stops at the first province match, since each province code appears once.
	            break;
	        }
	    }

	    // No province found gives just txtDefault. A province with no matching city gives the
	    // province name followed by txtDefault, for example "浙江" plus the default.
	    if (!isProvExtsts) {
	        cityName = txtDefault;
	    } else if (!isCityExtsts) {
	        cityName = cityName + txtDefault;
	    }

	    return cityName;
	}

	/**
	 * 在pandc,pandcNum最前面添加自定义城市数据
	 */
	public void addOption(String pName, String pCode, String cName, String cCode) {

	    // Builds arrays one longer, with the custom province at index 0 and every existing
	    // province shifted up by one. Each call therefore moves all existing province and city
	    // indexes.
	    String[] provinceArray = new String[capitalCode.length + 1];
	    String[] provinceNumArray = new String[capitalCode.length + 1];
	    for (int i = 0; i < provinceArray.length; i++) {
	        if (i == 0) {
	            provinceArray[i] = pName;
	            provinceNumArray[i] = pCode;
	        } else {

	            provinceArray[i] = capitalText[i - 1];
	            provinceNumArray[i] = capitalCode[i - 1];
	        }
	    }
	    capitalText = provinceArray;
	    capitalCode = provinceNumArray;

	    // City rows are rebuilt in the same shifted order so that row i still belongs to province
	    // i.
	    String[][] pandcArray = new String[provinceArray.length][];
	    String[][] pandcNumArray = new String[provinceArray.length][];
	    for (int i = 0; i < pandcArray.length; i++) {
	        if (i == 0) {
	            String[] cityArray = {cName};
	            String[] cityNumArray = {cCode};
	            pandcArray[i] = cityArray;
	            pandcNumArray[i] = cityNumArray;
	        } else {

	            // The last row and every single-entry row are reused as they are. Every other row
	            // gets the custom city prepended, so it also becomes selectable under each
	            // multi-city province.
	            if (i + 1 == pandcArray.length) {
	                pandcArray[i] = pandc[i - 1];
	                pandcNumArray[i] = pandcNum[i - 1];
	            } else if (pandcNum[i - 1].length == 1) {
	                pandcArray[i] = pandc[i - 1];
	                pandcNumArray[i] = pandcNum[i - 1];
	            } else {
	                String[] cityArray = new String[pandc[i - 1].length + 1];
	                String[] cityNumArray = new String[pandc[i - 1].length + 1];

	                for (int j = 0; j < cityArray.length; j++) {
	                    if (j == 0) {
	                        cityArray[j] = cName;
	                        cityNumArray[j] = cCode;
	                    } else {
	                        cityArray[j] = pandc[i - 1][j - 1];
	                        cityNumArray[j] = pandcNum[i - 1][j - 1];
	                    }
	                }
	                pandcArray[i] = cityArray;
	                pandcNumArray[i] = cityNumArray;
	            }
	        }
	    }

	    // The four tables are reassigned together at the end, keeping their lengths and alignment
	    // consistent.
	    pandc = pandcArray;
	    pandcNum = pandcNumArray;
	}

	/**
	 * 计算两点之间的距离，单位千米
	 */
	public static double gps2km(double lng_a, double lat_a, double lng_b,
			double lat_b) {
		// Haversine formula: converts degrees to radians, then combines the latitude and longitude
		// differences into the central angle s.
		double radLat1 = lat_a * Math.PI / 180.0;
		double radLat2 = lat_b * Math.PI / 180.0;
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math
				.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
						* Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long, and dividing by 10000L is integer division, so s ends as
		// whole metres. For example, 1234.5678 m becomes 12345678 / 10000 = 1234, which is
		// returned as 1.234 km.
		s = Math.round(s * 10000) / 10000L;
		return s / 1000.0;
	}

	public static String gps2kmStr(double lng_a, double lat_a, double lng_b,
			double lat_b) {
		// Adds 0.01 km before formatting. Below 10 km, up to two decimals are kept (1.234 becomes
		// 1.244, shown as "1.24km"). From 10 km up, the int cast truncates (12.7 gives "12km").
		double d = gps2km(lng_a, lat_a, lng_b, lat_b) + 0.01;
		String str = "";
		if (d < 10) {
			DecimalFormat df = new DecimalFormat("0.##");
			str = df.format(d) + "km";
		} else {
			str = (int) d + "km";
		}
		return str;
	}

	/**
	 * 获取距离
	 */
	public static String getDistance(double lng_a, double lat_a) {

		// Uses the shared location holder's last fix as point b, so the result depends on where
		// that instance last recorded a position.
		BaiduLocation locateInfo = BaiduLocation.getInstance();
		if (!locateInfo.mIsLocateSuccess) {
			return "";
		}
		// Negative coordinates are rejected, so points west of the prime meridian or south of the
		// equator always give an empty string.
		if (lng_a < 0 || lat_a < 0) {
			return "";
		}

		double lng_b = locateInfo.mLongitude;
		double lat_b = locateInfo.mLatitude;

		return gps2kmStr(lng_a, lat_a, lng_b, lat_b);
	}
	
	

}
