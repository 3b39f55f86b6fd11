-- Reference data that the stand-in download server (food_server.py) builds into the food database
-- it serves: food groups, foods with nutrients per 100 g (USDA National Nutrient Database for
-- Standard Reference; phenylalanine and tyrosine in mg), their servings, the search dictionary and
-- the recommended daily intakes (Institute of Medicine DRIs) by age range and profile type.

CREATE TABLE fd_group (_id INTEGER PRIMARY KEY, FdGrp_Desc_en TEXT NOT NULL, my_group INTEGER DEFAULT 0,
  serverId INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 0);
INSERT INTO fd_group (_id, FdGrp_Desc_en) VALUES
  (100, 'Dairy and Egg Products'), (500, 'Poultry Products'), (900, 'Fruits and Fruit Juices'),
  (1100, 'Vegetables and Vegetable Products'), (2000, 'Cereal Grains and Pasta');

CREATE TABLE nut_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, Long_Desc TEXT NOT NULL, FdGrp_Cd INTEGER NOT NULL,
  Energy INTEGER, Protein REAL, Fat REAL, Carbohydrate REAL, Fiber REAL, Sugars REAL, Starch REAL,
  Calcium INTEGER, Iron REAL, Magnesium INTEGER, Phosphorus INTEGER, Potassium INTEGER, Sodium INTEGER, Zinc REAL, Selenium REAL,
  Vitamin_C REAL, Vitamin_B6 REAL, Vitamin_B12 REAL, Vitamin_A INTEGER, Vitamin_E REAL, Vitamin_D REAL,
  Folate INTEGER, Folic_acid INTEGER, Choline REAL, Pantothenic_acid REAL, Cholesterol INTEGER,
  Phenylalanine REAL, Tyrosine REAL, Fatty_acids_saturated REAL, Fatty_acids_monounsaturated REAL, Fatty_acids_polyunsaturated REAL,
  ManufacName TEXT, barCode TEXT, favorite INTEGER DEFAULT 0,
  serverId INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 0);
INSERT INTO nut_data (_id, Long_Desc, FdGrp_Cd, Energy, Protein, Fat, Carbohydrate, Fiber, Sugars, Starch,
  Calcium, Iron, Magnesium, Phosphorus, Potassium, Sodium, Zinc, Selenium,
  Vitamin_C, Vitamin_B6, Vitamin_B12, Vitamin_A, Vitamin_E, Vitamin_D,
  Folate, Folic_acid, Choline, Pantothenic_acid, Cholesterol,
  Phenylalanine, Tyrosine, Fatty_acids_saturated, Fatty_acids_monounsaturated, Fatty_acids_polyunsaturated) VALUES
  (1077, 'Milk, whole, 3.25% milkfat', 100, 61, 3.15, 3.25, 4.80, 0, 5.05, NULL, 113, 0.03, 10, 84, 132, 43, 0.37, 3.7, 0, 0.036, 0.45, 46, 0.07, 1.3, 5, 0, 14.3, 0.373, 10, 147, 152, 1.865, 0.812, 0.195),
  (1123, 'Egg, whole, raw, fresh', 100, 143, 12.56, 9.51, 0.72, 0, 0.37, NULL, 56, 1.75, 12, 198, 138, 142, 1.29, 30.7, 0, 0.170, 0.89, 160, 1.05, 2.0, 47, 0, 293.8, 1.533, 372, 680, 499, 3.126, 3.658, 1.911),
  (5062, 'Chicken, broilers or fryers, breast, meat only, raw', 500, 120, 22.50, 2.62, 0, 0, 0, NULL, 5, 0.37, 28, 213, 334, 45, 0.68, 22.8, 0, 0.811, 0.20, 9, 0.56, 0.1, 4, 0, 73.2, 0.822, 73, 890, 760, 0.563, 0.689, 0.391),
  (9003, 'Apples, raw, with skin', 900, 52, 0.26, 0.17, 13.81, 2.4, 10.39, 0.05, 6, 0.12, 5, 11, 107, 1, 0.04, 0, 4.6, 0.041, 0, 3, 0.18, 0, 3, 0, 3.4, 0.061, 0, 6, 1, 0.028, 0.007, 0.051),
  (9040, 'Bananas, raw', 900, 89, 1.09, 0.33, 22.84, 2.6, 12.23, 5.38, 5, 0.26, 27, 22, 358, 1, 0.15, 1.0, 8.7, 0.367, 0, 3, 0.10, 0, 20, 0, 9.8, 0.334, 0, 49, 9, 0.112, 0.032, 0.073),
  (9200, 'Oranges, raw, all commercial varieties', 900, 47, 0.94, 0.12, 11.75, 2.4, 9.35, NULL, 40, 0.10, 10, 14, 181, 0, 0.07, 0.5, 53.2, 0.060, 0, 11, 0.18, 0, 30, 0, 8.4, 0.250, 0, 31, 16, 0.015, 0.023, 0.025),
  (11052, 'Beans, snap, green, raw', 1100, 31, 1.83, 0.22, 6.97, 2.7, 3.26, NULL, 37, 1.03, 25, 38, 211, 6, 0.24, 0.6, 12.2, 0.141, 0, 35, 0.41, 0, 33, 0, 15.3, 0.225, 0, 67, 42, 0.050, 0.010, 0.115),
  (11090, 'Broccoli, raw', 1100, 34, 2.82, 0.37, 6.64, 2.6, 1.70, NULL, 47, 0.73, 21, 66, 316, 33, 0.41, 2.5, 89.2, 0.175, 0, 31, 0.78, 0, 63, 0, 18.7, 0.573, 0, 117, 50, 0.039, 0.011, 0.038),
  (11124, 'Carrots, raw', 1100, 41, 0.93, 0.24, 9.58, 2.8, 4.74, 1.43, 33, 0.30, 12, 35, 320, 69, 0.24, 0.1, 5.9, 0.138, 0, 835, 0.66, 0, 19, 0, 8.8, 0.273, 0, 61, 43, 0.037, 0.014, 0.117),
  (11352, 'Potatoes, flesh and skin, raw', 1100, 77, 2.05, 0.09, 17.49, 2.1, 0.82, 15.44, 12, 0.81, 23, 57, 425, 6, 0.30, 0.4, 19.7, 0.298, 0, 0, 0.01, 0, 15, 0, 12.1, 0.295, 0, 81, 47, 0.025, 0.002, 0.043),
  (20044, 'Rice, white, long-grain, regular, raw, enriched', 2000, 365, 7.13, 0.66, 79.95, 1.3, 0.12, NULL, 28, 4.31, 25, 115, 115, 5, 1.09, 15.1, 0, 0.164, 0, 0, 0.11, 0, 386, 223, 5.8, 1.014, 0, 381, 238, 0.180, 0.206, 0.177),
  (20120, 'Pasta, dry, enriched', 2000, 371, 13.04, 1.51, 74.67, 3.2, 2.67, NULL, 21, 3.30, 53, 189, 223, 6, 1.41, 63.2, 0, 0.142, 0, 0, 0.11, 0, 237, 167, 15.1, 0.431, 0, 662, 326, 0.277, 0.171, 0.564);

CREATE TABLE weight (_id INTEGER PRIMARY KEY AUTOINCREMENT, ndb_no INTEGER NOT NULL, seq INTEGER, amount REAL, desc TEXT,
  gm_weight REAL, user_entered_weight REAL, serving_weight_units REAL);
INSERT INTO weight (ndb_no, seq, amount, desc, gm_weight) VALUES
  (1077, 1, 1, 'cup', 244), (1077, 2, 1, 'fl oz', 30.5),
  (1123, 1, 1, 'large', 50), (1123, 2, 1, 'extra large', 56),
  (5062, 1, 0.5, 'breast, bone and skin removed', 118),
  (9003, 1, 1, 'medium (3" dia)', 182), (9003, 2, 1, 'cup, sliced', 109),
  (9040, 1, 1, 'medium (7" to 7-7/8" long)', 118), (9040, 2, 1, 'cup, sliced', 150),
  (9200, 1, 1, 'fruit (2-5/8" dia)', 131), (9200, 2, 1, 'cup, sections', 180),
  (11052, 1, 1, 'cup 1/2" pieces', 100),
  (11090, 1, 1, 'cup chopped', 91), (11090, 2, 1, 'stalk', 151),
  (11124, 1, 1, 'medium', 61), (11124, 2, 1, 'cup, chopped', 128),
  (11352, 1, 1, 'medium (2-1/4" to 3-1/4" dia)', 213),
  (20044, 1, 1, 'cup', 185),
  (20120, 1, 2, 'oz', 56);

CREATE VIRTUAL TABLE FTS_FoodDictionary USING fts3 (_id, suggest_text_1, suggest_text_2, suggest_intent_data, FdGrp_Cd);
INSERT INTO FTS_FoodDictionary (_id, suggest_text_1, suggest_text_2, suggest_intent_data, FdGrp_Cd)
  SELECT n._id, n.Long_Desc, g.FdGrp_Desc_en, n._id, n.FdGrp_Cd FROM nut_data n JOIN fd_group g ON g._id = n.FdGrp_Cd;

-- Units: protein, carb, fiber g; calcium to sodium, zinc, vitamin_b6, vitamin_c, vitamin_e,
-- pantothenic_acid, Choline mg; selenium, vitamin_a (RAE), vitamin_b12, vitamin_d, folate (DFE) µg.
CREATE TABLE rdi (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, Age_Low REAL NOT NULL, Age_High REAL NOT NULL,
  protein REAL, carb REAL, fiber REAL, calcium REAL, iron REAL, magnesium REAL, phosphorus REAL, potassium REAL, sodium REAL,
  zinc REAL, selenium REAL, vitamin_a REAL, vitamin_b6 REAL, vitamin_b12 REAL, vitamin_c REAL, vitamin_d REAL, vitamin_e REAL,
  pantothenic_acid REAL, folate REAL, Choline REAL);
INSERT INTO rdi (type, Age_Low, Age_High, protein, carb, fiber, calcium, iron, magnesium, phosphorus, potassium, sodium,
  zinc, selenium, vitamin_a, vitamin_b6, vitamin_b12, vitamin_c, vitamin_d, vitamin_e, pantothenic_acid, folate, Choline) VALUES
  ('Infants', 0, 0.5, 9.1, 60, NULL, 200, 0.27, 30, 100, 400, 110, 2, 15, 400, 0.1, 0.4, 40, 10, 4, 1.7, 65, 125),
  ('Infants', 0.5, 1, 11, 95, NULL, 260, 11, 75, 275, 860, 370, 3, 20, 500, 0.3, 0.5, 50, 10, 5, 1.8, 80, 150),
  ('Children', 1, 3, 13, 130, 19, 700, 7, 80, 460, 2000, 800, 3, 20, 300, 0.5, 0.9, 15, 15, 6, 2, 150, 200),
  ('Children', 4, 8, 19, 130, 25, 1000, 10, 130, 500, 2300, 1000, 5, 30, 400, 0.6, 1.2, 25, 15, 7, 3, 200, 250),
  ('Males', 9, 13, 34, 130, 31, 1300, 8, 240, 1250, 2500, 1200, 8, 40, 600, 1.0, 1.8, 45, 15, 11, 4, 300, 375),
  ('Males', 14, 18, 52, 130, 38, 1300, 11, 410, 1250, 3000, 1500, 11, 55, 900, 1.3, 2.4, 75, 15, 15, 5, 400, 550),
  ('Males', 19, 30, 56, 130, 38, 1000, 8, 400, 700, 3400, 1500, 11, 55, 900, 1.3, 2.4, 90, 15, 15, 5, 400, 550),
  ('Males', 31, 50, 56, 130, 38, 1000, 8, 420, 700, 3400, 1500, 11, 55, 900, 1.3, 2.4, 90, 15, 15, 5, 400, 550),
  ('Males', 51, 70, 56, 130, 30, 1000, 8, 420, 700, 3400, 1500, 11, 55, 900, 1.7, 2.4, 90, 15, 15, 5, 400, 550),
  ('Males', 71, 150, 56, 130, 30, 1200, 8, 420, 700, 3400, 1500, 11, 55, 900, 1.7, 2.4, 90, 20, 15, 5, 400, 550),
  ('Females', 9, 13, 34, 130, 26, 1300, 8, 240, 1250, 2300, 1200, 8, 40, 600, 1.0, 1.8, 45, 15, 11, 4, 300, 375),
  ('Females', 14, 18, 46, 130, 26, 1300, 15, 360, 1250, 2300, 1500, 9, 55, 700, 1.2, 2.4, 65, 15, 15, 5, 400, 400),
  ('Females', 19, 30, 46, 130, 25, 1000, 18, 310, 700, 2600, 1500, 8, 55, 700, 1.3, 2.4, 75, 15, 15, 5, 400, 425),
  ('Females', 31, 50, 46, 130, 25, 1000, 18, 320, 700, 2600, 1500, 8, 55, 700, 1.3, 2.4, 75, 15, 15, 5, 400, 425),
  ('Females', 51, 70, 46, 130, 21, 1200, 8, 320, 700, 2600, 1500, 8, 55, 700, 1.5, 2.4, 75, 15, 15, 5, 400, 425),
  ('Females', 71, 150, 46, 130, 21, 1200, 8, 320, 700, 2600, 1500, 8, 55, 700, 1.5, 2.4, 75, 20, 15, 5, 400, 425),
  ('Pregnancy', 14, 18, 71, 175, 28, 1300, 27, 400, 1250, 2600, 1500, 12, 60, 750, 1.9, 2.6, 80, 15, 15, 6, 600, 450),
  ('Pregnancy', 19, 30, 71, 175, 28, 1000, 27, 350, 700, 2900, 1500, 11, 60, 770, 1.9, 2.6, 85, 15, 15, 6, 600, 450),
  ('Pregnancy', 31, 50, 71, 175, 28, 1000, 27, 360, 700, 2900, 1500, 11, 60, 770, 1.9, 2.6, 85, 15, 15, 6, 600, 450),
  ('Lactation', 14, 18, 71, 210, 29, 1300, 10, 360, 1250, 2500, 1500, 13, 70, 1200, 2.0, 2.8, 115, 15, 19, 7, 500, 550),
  ('Lactation', 19, 30, 71, 210, 29, 1000, 9, 310, 700, 2800, 1500, 12, 70, 1300, 2.0, 2.8, 120, 15, 19, 7, 500, 550),
  ('Lactation', 31, 50, 71, 210, 29, 1000, 9, 320, 700, 2800, 1500, 12, 70, 1300, 2.0, 2.8, 120, 15, 19, 7, 500, 550);
