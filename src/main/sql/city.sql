-- City database of the weather app: table city (all cities, normal=1), hotcity (hot cities, hot=1..6)
-- and loccity (all cities; the app sets loc=1 on the row of the located city).
-- number is the 9-digit China weather station code; allpy/allfirstpy/firstpy are upper-case pinyin.
BEGIN;

CREATE TABLE city(_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, city TEXT, number TEXT, allpy TEXT, allfirstpy TEXT, firstpy TEXT, loc INT DEFAULT 0, hot INT DEFAULT 0, normal INT DEFAULT 0);
CREATE TABLE hotcity(_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, city TEXT, number TEXT, allpy TEXT, allfirstpy TEXT, firstpy TEXT, loc INT DEFAULT 0, hot INT DEFAULT 0, normal INT DEFAULT 0);
CREATE TABLE loccity(_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, city TEXT, number TEXT, allpy TEXT, allfirstpy TEXT, firstpy TEXT, loc INT DEFAULT 0, hot INT DEFAULT 0, normal INT DEFAULT 0);

INSERT INTO city(province, city, number, allpy, allfirstpy, firstpy, loc, hot, normal) VALUES
('北京', '北京', '101010100', 'BEIJING', 'BJ', 'B', 0, 0, 1),
('上海', '上海', '101020100', 'SHANGHAI', 'SH', 'S', 0, 0, 1),
('天津', '天津', '101030100', 'TIANJIN', 'TJ', 'T', 0, 0, 1),
('重庆', '重庆', '101040100', 'CHONGQING', 'CQ', 'C', 0, 0, 1),
('黑龙江', '哈尔滨', '101050101', 'HAERBIN', 'HEB', 'H', 0, 0, 1),
('辽宁', '沈阳', '101070101', 'SHENYANG', 'SY', 'S', 0, 0, 1),
('山东', '济南', '101120101', 'JINAN', 'JN', 'J', 0, 0, 1),
('山东', '青岛', '101120201', 'QINGDAO', 'QD', 'Q', 0, 0, 1),
('江苏', '南京', '101190101', 'NANJING', 'NJ', 'N', 0, 0, 1),
('江苏', '苏州', '101190401', 'SUZHOU', 'SZ', 'S', 0, 0, 1),
('浙江', '杭州', '101210101', 'HANGZHOU', 'HZ', 'H', 0, 0, 1),
('安徽', '合肥', '101220101', 'HEFEI', 'HF', 'H', 0, 0, 1),
('福建', '福州', '101230101', 'FUZHOU', 'FZ', 'F', 0, 0, 1),
('福建', '厦门', '101230201', 'XIAMEN', 'XM', 'X', 0, 0, 1),
('河南', '郑州', '101180101', 'ZHENGZHOU', 'ZZ', 'Z', 0, 0, 1),
('湖北', '武汉', '101200101', 'WUHAN', 'WH', 'W', 0, 0, 1),
('湖南', '长沙', '101250101', 'CHANGSHA', 'CS', 'C', 0, 0, 1),
('广东', '广州', '101280101', 'GUANGZHOU', 'GZ', 'G', 0, 0, 1),
('广东', '深圳', '101280601', 'SHENZHEN', 'SZ', 'S', 0, 0, 1),
('四川', '成都', '101270101', 'CHENGDU', 'CD', 'C', 0, 0, 1),
('云南', '昆明', '101290101', 'KUNMING', 'KM', 'K', 0, 0, 1),
('陕西', '西安', '101110101', 'XIAN', 'XA', 'X', 0, 0, 1);

WITH hot(city, hot) AS (VALUES ('北京', 1), ('上海', 2), ('广州', 3), ('深圳', 4), ('杭州', 5), ('成都', 6))
INSERT INTO hotcity(province, city, number, allpy, allfirstpy, firstpy, hot)
SELECT province, city, number, allpy, allfirstpy, firstpy, hot.hot FROM city JOIN hot USING (city) ORDER BY hot.hot;

INSERT INTO loccity(province, city, number, allpy, allfirstpy, firstpy)
SELECT province, city, number, allpy, allfirstpy, firstpy FROM city ORDER BY _id;

COMMIT;
