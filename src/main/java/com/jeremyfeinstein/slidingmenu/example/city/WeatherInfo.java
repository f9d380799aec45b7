/*
 * Mutable holder for one weather row: an id and timestamp, the cur* strings, three parallel groups
 * of four strings, and the ints loc, resId and flag. CityDB.parseRowInfo fills it from a cursor
 * through the id-taking constructor. CityDB.getWeaContentValues flattens it back to columns whose
 * names match the userweather table in UserCityDB. Every accessor is a plain get or set with no
 * checks, so nulls and any int values pass straight through.
 */
package com.jeremyfeinstein.slidingmenu.example.city;

public class WeatherInfo {
	/**
	 * Row key; the constructor that takes no id leaves it at Java's default 0 until setId is
	 * called.
	 */
	private long id;
	/**
	 * Held as a long to match the refTim long column, which CityDB.parseRowInfo reads with
	 * getLong.
	 */
	private long refTim;
	/**
	 * The cur* strings are stored exactly as given, with no parsing or unit handling.
	 */
	private String curCity;
	private String curTmp;
	private String curTmpRange;
	private String curWeather;
	private String curWind;
	private String curPm;
	/**
	 * forOne*, forTwo* and forThr* repeat the same four suffixes Tim, Wind, Tmp and Wea, and each
	 * is persisted to a column of the same name.
	 */
	private String forOneTim;
	private String forOneWind;
	private String forOneTmp;
	private String forOneWea;
	private String forTwoTim;
	private String forTwoWind;
	private String forTwoTmp;
	private String forTwoWea;
	private String forThrTim;
	private String forThrWind;
	private String forThrTmp;
	private String forThrWea;
	
	/**
	 * Both constructors take these three ints last, in the order loc, resId, flag.
	 */
	private int resId;
	private int loc;
	/**
	 * CityDB.parseRowInfo reads flag back, but CityDB.getWeaContentValues does not put it.
	 */
	private int flag;
	
	/**
	 * Creates a record with no id; the three trailing ints must be given as loc, resId, flag, and
	 * because all are int a swapped pair still compiles.
	 */
	public WeatherInfo(long refTim, String curCity, String curTmp, String curTmpRange, String curWeather,
					String curWind, String curPm, String forOneTim,	String forOneWind, 
					String forOneTmp, String forOneWea, String forTwoTim, String forTwoWind, 
					String forTwoTmp,String forTwoWea, String forThrTim, String forThrWind, 
					String forThrTmp, String forThrWea, int loc, int resId, int flag){
		this.loc = loc;
		this.resId = resId;		
		this.flag = flag;		
		this.refTim = refTim;
		this.curCity = curCity;
		this.curTmp = curTmp;
		this.curTmpRange = curTmpRange;
		this.curWeather = curWeather;
		this.curWind = curWind;
		this.curPm = curPm;
		this.forOneTim = forOneTim;
		this.forOneWind = forOneWind;
		this.forOneTmp = forOneTmp;
		this.forOneWea = forOneWea;
		this.forTwoTim = forTwoTim;
		this.forTwoWind = forTwoWind;
		this.forTwoTmp = forTwoTmp;
		this.forTwoWea = forTwoWea;
		this.forThrTim = forThrTim;
		this.forThrWind = forThrWind;
		this.forThrTmp = forThrTmp;
		this.forThrWea = forThrWea;
		
		
	}
	
	/**
	 * CityDB.parseRowInfo uses this form, passing the cursor's _id first; otherwise it assigns the
	 * same fields as the constructor above.
	 */
	public WeatherInfo(long id, long refTim, String curCity, String curTmp, String curTmpRange, String curWeather,
			String curWind, String curPm, String forOneTim,	String forOneWind, 
			String forOneTmp, String forOneWea, String forTwoTim, String forTwoWind, 
			String forTwoTmp,String forTwoWea, String forThrTim, String forThrWind, 
			String forThrTmp, String forThrWea, int loc, int resId, int flag){
		this.id = id;
		this.loc = loc;
		this.flag = flag;		
		this.resId = resId;
		this.refTim = refTim;
		this.curCity = curCity;
		this.curTmp = curTmp;
		this.curTmpRange = curTmpRange;
		this.curWeather = curWeather;
		this.curWind = curWind;
		this.curPm = curPm;
		this.forOneTim = forOneTim;
		this.forOneWind = forOneWind;
		this.forOneTmp = forOneTmp;
		this.forOneWea = forOneWea;
		this.forTwoTim = forTwoTim;
		this.forTwoWind = forTwoWind;
		this.forTwoTmp = forTwoTmp;
		this.forTwoWea = forTwoWea;
		this.forThrTim = forThrTim;
		this.forThrWind = forThrWind;
		this.forThrTmp = forThrTmp;
		this.forThrWea = forThrWea;
		
	}
	
	/**
	 * CityDB copies loc to and from the loc column; no range is enforced here.
	 */
	public int getLoc(){
		
		return loc;
	}
	
	public void setLoc(int loc){
		
		this.loc = loc;
	}
	
	/**
	 * Returns 0 for records built without an id and not yet given one.
	 */
	public long getId(){
		
		return id;
	}
	
	public void setId(long id){
		
		this.id = id;
	}
	
	public long getRefTim(){
		
		return refTim;
	}
	
	public void setRefTim(long refTim){
		
		this.refTim = refTim;
	}
	
	public String getCurCity(){
		
		return curCity;
	}
	
	public void setCurCity(String city){
		
		this.curCity = city;
	}	
	
	public String getCurTmp(){
		
		return curTmp;
	}
	
	public void setCurTmp(String tmp){
		
		this.curTmp = tmp;
	}
	
	public String getCurTmpRange(){
		
		return curTmpRange;
	}
	
	public void setCurTmpRange(String tmp){
		
		this.curTmpRange = tmp;
	}
	
	public String getCurWeather(){
		
		return curWeather;
	}
	
	public void setCurWeather(String weather){
		
		this.curWeather = weather;
	}
	
	public String getCurWind(){
		
		return curWind;
	}
	
	public void setCurWind(String wind){
		
		this.curWind = wind;
	}
	
	public String getCurPm(){
		
		return curPm;
	}
	
	public void setCurPm(String pm){
		
		this.curPm = pm;
	}
	
	public String getForOneTim(){
		
		return forOneTim;
	}
	
	public void setForOneTim(String forOneTim){
		
		this.forOneTim = forOneTim;		
	}
	
	public String getForOneWind(){
		
		return forOneWind;
	}
	
	public void setForOneWind(String forOneWind){
		
		this.forOneWind = forOneWind;
	}
	
	public String getForOneTmp(){
		
		return forOneTmp;
	}
	
	public void setForOneTmp(String forOneTmp){
		
		this.forOneTmp = forOneTmp;
	}
	
	public String getForOneWea(){
		
		return forOneWea;
	}
	
	public void setForOneWea(String forOneWea){
		
		this.forOneWea = forOneWea;
	}
	
	public String getForTwoTim(){
		
		return forTwoTim;
	}
	
	public void setForTwoTim(String forTwoTim){
		
		this.forTwoTim = forTwoTim;		
	}
	
	public String getForTwoWind(){
		
		return forTwoWind;
	}
	
	public void setForTwoWind(String forTwoWind){
		
		this.forTwoWind = forTwoWind;
	}
	
	public String getForTwoTmp(){
		
		return forTwoTmp;
	}
	
	public void setForTwoTmp(String forTwoTmp){
		
		this.forTwoTmp = forTwoTmp;
	}
	
	public String getForTwoWea(){
		
		return forTwoWea;
	}
	
	public void setForTwoWea(String forTwoWea){
		
		this.forTwoWea = forTwoWea;
	}
	
	public String getForThrTim(){
		
		return forThrTim;
	}
	
	public void setForThrTim(String forThrTim){
		
		this.forThrTim = forThrTim;		
	}
	
	public String getForThrWind(){
		
		return forThrWind;
	}
	
	public void setForThrWind(String forThrWind){
		
		this.forThrWind = forThrWind;
	}
	
	public String getForThrTmp(){
		
		return forThrTmp;
	}
	
	public void setForThrTmp(String forThrTmp){
		
		this.forThrTmp = forThrTmp;
	}
	
	public String getForThrWea(){
		
		return forThrWea;
	}
	
	public void setForThrWea(String forThrWea){
		
		this.forThrWea = forThrWea;
	}
		
	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}	
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
