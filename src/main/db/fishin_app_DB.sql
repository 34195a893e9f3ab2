-- Schema and starting data of assets/fishin_app_DB.sqlite, the database DatabaseHelper copies
-- in on first use. The build makes the asset with:
--   sqlite3 target/assets/fishin_app_DB.sqlite < src/main/db/fishin_app_DB.sql
-- DatabaseHelper is version 1: a higher user_version would make SQLiteOpenHelper downgrade.
-- The table Categories marks the file as installed. No FOREIGN KEY clauses: onOpen turns
-- foreign_keys on and the server sync replaces parent tables in any order.
-- Id and user id columns are typed, because the code compares them with unquoted numbers while
-- it writes them as text.

PRAGMA user_version = 1;
BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- ===== Species
CREATE TABLE Regions (IDRegion INTEGER PRIMARY KEY, RegionName TEXT, isOkToDisplay INTEGER DEFAULT 1);
CREATE TABLE States (IDState INTEGER PRIMARY KEY, IDRegion INTEGER, StateName TEXT, StateAbbrev TEXT);
CREATE TABLE Categories (IDFishCategory INTEGER PRIMARY KEY, FishCategory TEXT);
CREATE TABLE SubCategories (fishsubcatid INTEGER PRIMARY KEY, fishsubcat TEXT, fishmaincatid INTEGER);
CREATE TABLE Species (IDFishSpecies INTEGER PRIMARY KEY, IDFishCategory INTEGER, stateid INTEGER,
  subcatid INTEGER, SpeciesName TEXT, is_favorite INTEGER DEFAULT 0);
CREATE TABLE tblAltNames (IDFish INTEGER NOT NULL, AlternativeName TEXT);
CREATE TABLE tblfishspeciesbystate (IDFishSpecies INTEGER, IDState INTEGER);

-- ===== Methods, structures, scenarios
CREATE TABLE methods (methid INTEGER PRIMARY KEY, methname TEXT, is_favorite INTEGER DEFAULT 0);
CREATE TABLE structures (strucid INTEGER PRIMARY KEY, name TEXT, is_favorite INTEGER DEFAULT 0);
-- At most 6 types, in the order of the picker's icons: sunny, partly cloudy, cloudy, pre-storm,
-- storm, post-storm.
CREATE TABLE tblscenariotype (scentypeid INTEGER PRIMARY KEY, scentypename TEXT);
CREATE TABLE scenario (scenid INTEGER PRIMARY KEY, scenname TEXT);

-- ===== Lures
CREATE TABLE LureCat (lurecatid INTEGER PRIMARY KEY, lurecatname TEXT);
CREATE TABLE Luresubcat (LureSubcatid INTEGER PRIMARY KEY, LureSubcatname TEXT, LureCatPid INTEGER);
CREATE TABLE Lures (Lure_id INTEGER PRIMARY KEY, LureName TEXT, SubCatId INTEGER, is_favorite INTEGER DEFAULT 0);
CREATE TABLE LureColors (LureColorid INTEGER PRIMARY KEY, LureColorname TEXT);
CREATE TABLE LureColorPattern (LureColorpatid INTEGER PRIMARY KEY, LureColorpatname TEXT);
CREATE TABLE LureBladeType (Lurebladeid INTEGER PRIMARY KEY, Lurebladename TEXT);
CREATE TABLE LureHookType (LureHookid INTEGER PRIMARY KEY, LureHookname TEXT);
CREATE TABLE LureSound (LureSoundId INTEGER PRIMARY KEY, LureSoundname TEXT);
-- The user's own lures. CusLureId is the id the server gives; the id lists are comma separated.
CREATE TABLE tbllurecustom (
  CusLureId INTEGER PRIMARY KEY, CusLureUserid INTEGER,
  CLurename TEXT, CLuretype TEXT,
  CLureweight_O TEXT, CLureweight_G TEXT, CLurelength_In TEXT, CLurelength_Cm TEXT,
  CLurerunningdepth_Ft TEXT, CLurerunningdepth_Mt TEXT,
  CLuresound TEXT, CLurenote TEXT, CLureCustomColor TEXT,
  LureColorIDs TEXT, LureHookIDs TEXT, LureColorPatternIDs TEXT, LureBladeIDs TEXT,
  CLureCustomLureType TEXT, CLureCustomColorPattern TEXT, CLureCustomSound TEXT,
  CLureCustomBladeType TEXT, CLureCustomHookType TEXT,
  CopyNum INTEGER DEFAULT 0,
  CLureCreatedate TEXT, CLureModdate TEXT,
  is_favorite INTEGER DEFAULT 0);

-- ===== Rigging
CREATE TABLE RiggingStandard (Stanrigid INTEGER PRIMARY KEY, stanrigname TEXT, isfavourite INTEGER DEFAULT 0);
CREATE TABLE tblrigmasttype (MastRigTypeid INTEGER PRIMARY KEY, MastRigTypeName TEXT);
CREATE TABLE tblrigmastlinetype (MastRigLineTypeid INTEGER PRIMARY KEY, MastRigLineTypeName TEXT);
CREATE TABLE tblrigmastcolor (MastRigColorid INTEGER PRIMARY KEY, MastRigColorName TEXT);
CREATE TABLE tblrigmastconntype (MastRigConnTypeid INTEGER PRIMARY KEY, MastRigConnTypeName TEXT);
CREATE TABLE tblrigmastfloat (MastRigFloatid INTEGER PRIMARY KEY, MastRigFloatName TEXT);
CREATE TABLE tblrigmastweighttype (MastRigWeightTypeid INTEGER PRIMARY KEY, MastRigWeightTypeName TEXT);
-- The user's own riggings. CusRigId is the id the server gives; connector, weight and float ids
-- are colon separated.
CREATE TABLE tblriggingcustom (
  CusRigId INTEGER PRIMARY KEY, CusRigname TEXT, CusRigUserid INTEGER, CusRigImg TEXT,
  CusRigTypeId TEXT, CusLineTypeId TEXT, CusLineRating_Lbs TEXT, CusLineRating_Kg TEXT,
  LineColorId TEXT, LineColorCustom TEXT, LineNote TEXT,
  ConnRating_Lbs TEXT, ConnRating_Kg TEXT, ConnRatingNote TEXT, CusConnTypeId TEXT,
  WeightSys_Lbs TEXT, WeightSys_Kg TEXT, WeightSys_Gm TEXT, WeightSys_O TEXT, WeightSysNote TEXT,
  CusWeightTypeId TEXT, FloatCustom TEXT, MiscCustom TEXT, CusRigNote TEXT,
  CusRigCreateDate TEXT, CusRigModdate TEXT, CRigIDFish TEXT, isStandardRig TEXT,
  isfavourite INTEGER DEFAULT 0,
  FloatCustomName TEXT, rigTypeCustom TEXT, customWeightType TEXT, customConnectorType TEXT,
  customLineType TEXT, status TEXT);

-- ===== Catch logs kept on the device until they reach the server
-- AUTOINCREMENT: a deleted log's id is never given again, so rigging rows left by it stay apart.
CREATE TABLE LogFishtbl (
  IDFish INTEGER PRIMARY KEY AUTOINCREMENT,
  IDFishSpecies TEXT, IDFishUserId INTEGER, LureIsCustom TEXT,
  IDFishLureID TEXT, IDFishMethodID TEXT, FishName TEXT, IsFavorite TEXT,
  Weight_P TEXT, Weight_O TEXT, Weight_K TEXT, Weight_G TEXT,
  Length_In TEXT, Length_Cm TEXT, Length_Ft TEXT, Length_Mt TEXT,
  CaughtDateTime TEXT, CaughtGPSLat TEXT, CaughtGPSLong TEXT, CaughtLocDesc TEXT,
  Imgpath TEXT, Videopath TEXT, Audiopath TEXT,
  Girth_In TEXT, Girth_Cm TEXT, TempF TEXT, TempC TEXT,
  WindSpeedMPH TEXT, WindSpeedKMPH TEXT, WindDirection TEXT,
  PrecipitationIN TEXT, PrecipitationMM TEXT, Pressure TEXT, VisibilityMt TEXT, VisibilityKm TEXT,
  WeatherImage TEXT, Forecast TEXT, depth_Mt TEXT, depth_Ft TEXT,
  IDFishStructureId TEXT, IDFishScenarioId TEXT, IDFishScenarioTypeId TEXT,
  WaterTempF TEXT, WaterTempC TEXT, FishRigging TEXT, note TEXT,
  FishCreateDate TEXT, FishModdate TEXT,
  updflg INTEGER DEFAULT 1);
CREATE TABLE tblLogFishRigging (IDLogRigging INTEGER PRIMARY KEY AUTOINCREMENT,
  IDFish INTEGER, riggingName TEXT, riggingType TEXT);

-- ===== Map: waypoints, routes ("lat,lon#lat,lon"), strike markers, saved weather places
CREATE TABLE SingleWayPointtbl (PointId INTEGER PRIMARY KEY AUTOINCREMENT, pointName TEXT,
  latitude TEXT, longitude TEXT, latitudeDirection TEXT, longitudeDirection TEXT);
CREATE TABLE WayPointtbl (PointsId INTEGER PRIMARY KEY AUTOINCREMENT, PointName TEXT, PointsValue TEXT);
CREATE TABLE StrickMarkertbl (MarkerId INTEGER PRIMARY KEY AUTOINCREMENT, Markerlat TEXT,
  Markerlon TEXT, MarkerDate TEXT);
-- Read by position (SELECT *): rowId, Address, Latitude, Longitude.
CREATE TABLE tbl_location (rowId INTEGER PRIMARY KEY AUTOINCREMENT, Address TEXT, Latitude TEXT,
  Longitude TEXT);

-- ===== Content filled by the server sync (same definitions as DatabaseHelper.create*Table)
CREATE TABLE banners (name TEXT, img_url TEXT, site_url TEXT, b_type TEXT);
CREATE TABLE tblArticles (IDArticles INTEGER PRIMARY KEY NOT NULL, CategoryName TEXT, Is_favorite INTEGER,
  TimeStamp INTEGER, EditTimeStamp INTEGER, pinned INTEGER, Title TEXT, Author TEXT, Images TEXT,
  BodyHtml TEXT, BodyText TEXT, SuggestedBodyType TEXT, Images_base64 TEXT, SequenceNumber INTEGER,
  Is_Downloaded INTEGER);
CREATE TABLE tblArticleList (IDArticles INTEGER PRIMARY KEY NOT NULL, CategoryName TEXT, Is_favorite INTEGER,
  TimeStamp INTEGER, EditTimeStamp INTEGER, pinned INTEGER, Title TEXT, Author TEXT, Images TEXT,
  BodyHtml TEXT, BodyText TEXT, SuggestedBodyType TEXT, Images_base64 TEXT, SequenceNumber INTEGER);
CREATE TABLE tblVideoList (IDVideo INTEGER PRIMARY KEY NOT NULL, cat TEXT, timeStamp INTEGER,
  edit_imeStamp INTEGER, title TEXT, author TEXT, keywords TEXT, comments TEXT, url TEXT, thumb_url TEXT,
  is_validated INTEGER, views INTEGER, width INTEGER, height INTEGER, duration INTEGER);
CREATE TABLE tblVideoSaved (IDVideo INTEGER PRIMARY KEY NOT NULL, cat TEXT, timeStamp INTEGER,
  edit_imeStamp INTEGER, title TEXT, author TEXT, keywords TEXT, comments TEXT, url TEXT, thumb_url TEXT,
  is_validated INTEGER, views INTEGER, width INTEGER, height INTEGER, duration INTEGER,
  is_favorite INTEGER, is_downloaded INTEGER, download_path TEXT);

-- ================================ Starting data ================================

-- Regions whose isOkToDisplay is 0 are not listed.
INSERT INTO Regions VALUES (1,'Northeast',1),(2,'Southeast',1),(3,'Midwest',1),(4,'South Central',1),
  (5,'West',1),(6,'Territories',0);

-- Full state names, as the location service names them ("Near my location").
INSERT INTO States VALUES
  (1,1,'Maine','ME'),(2,1,'Massachusetts','MA'),(3,1,'New York','NY'),(4,1,'New Jersey','NJ'),
  (5,2,'Florida','FL'),(6,2,'Georgia','GA'),(7,2,'North Carolina','NC'),(8,2,'South Carolina','SC'),
  (9,3,'Michigan','MI'),(10,3,'Minnesota','MN'),(11,3,'Wisconsin','WI'),(12,3,'Ohio','OH'),
  (13,4,'Texas','TX'),(14,4,'Louisiana','LA'),(15,4,'Arkansas','AR'),
  (16,5,'California','CA'),(17,5,'Oregon','OR'),(18,5,'Washington','WA'),(19,5,'Colorado','CO'),
  (20,6,'Puerto Rico','PR');

-- Exactly these two: the favourites are read by category id 1 and 2, and the species menu
-- holds two category rows.
INSERT INTO Categories VALUES (1,'Freshwater'),(2,'Saltwater');

INSERT INTO SubCategories VALUES
  (1,'Bass',1),(2,'Trout & Salmon',1),(3,'Panfish',1),(4,'Pike & Walleye',1),(5,'Catfish',1),
  (6,'Inshore',2),(7,'Offshore',2),(8,'Bottom Fish',2);

INSERT INTO Species (IDFishSpecies, IDFishCategory, stateid, subcatid, SpeciesName) VALUES
  (1,1,0,1,'Largemouth Bass'),(2,1,0,1,'Smallmouth Bass'),(3,1,0,1,'Spotted Bass'),
  (4,1,0,2,'Rainbow Trout'),(5,1,0,2,'Brown Trout'),(6,1,0,2,'Brook Trout'),(7,1,0,2,'Chinook Salmon'),
  (8,1,0,3,'Bluegill'),(9,1,0,3,'Black Crappie'),(10,1,0,3,'Yellow Perch'),
  (11,1,0,4,'Northern Pike'),(12,1,0,4,'Walleye'),(13,1,0,4,'Muskellunge'),
  (14,1,0,5,'Channel Catfish'),(15,1,0,5,'Blue Catfish'),
  (16,2,0,6,'Red Drum'),(17,2,0,6,'Spotted Seatrout'),(18,2,0,6,'Snook'),(19,2,0,6,'Striped Bass'),
  (20,2,0,6,'Bluefish'),
  (21,2,0,8,'Summer Flounder'),(22,2,0,8,'Black Sea Bass'),(23,2,0,8,'Red Snapper'),(24,2,0,8,'Tautog'),
  (25,2,0,7,'Yellowfin Tuna'),(26,2,0,7,'Mahi-Mahi'),(27,2,0,7,'Sailfish'),(28,2,0,7,'King Mackerel');

INSERT INTO tblAltNames VALUES
  (1,'Bucketmouth'),(1,'Green Bass'),(2,'Bronzeback'),(4,'Steelhead'),(7,'King Salmon'),
  (8,'Bream'),(9,'Speckled Perch'),(11,'Jackfish'),(12,'Yellow Pickerel'),(13,'Musky'),
  (16,'Redfish'),(17,'Speckled Trout'),(19,'Striper'),(19,'Rockfish'),(21,'Fluke'),
  (24,'Blackfish'),(26,'Dolphinfish'),(26,'Dorado'),(28,'Kingfish');

-- (species, state)
INSERT INTO tblfishspeciesbystate VALUES
  (1,1),(2,1),(5,1),(6,1),(8,1),(10,1),(19,1),(20,1),
  (1,2),(2,2),(4,2),(5,2),(6,2),(8,2),(9,2),(10,2),(19,2),(20,2),(21,2),(22,2),(24,2),
  (1,3),(2,3),(4,3),(5,3),(6,3),(7,3),(8,3),(9,3),(10,3),(11,3),(12,3),(13,3),(14,3),(19,3),(20,3),(21,3),(22,3),(24,3),
  (1,4),(2,4),(4,4),(5,4),(8,4),(9,4),(10,4),(11,4),(14,4),(19,4),(20,4),(21,4),(22,4),(24,4),
  (1,5),(3,5),(8,5),(9,5),(14,5),(15,5),(16,5),(17,5),(18,5),(20,5),(23,5),(25,5),(26,5),(27,5),(28,5),
  (1,6),(3,6),(8,6),(9,6),(14,6),(15,6),(16,6),(17,6),(19,6),(22,6),(23,6),(26,6),(28,6),
  (1,7),(2,7),(3,7),(4,7),(5,7),(6,7),(8,7),(9,7),(14,7),(15,7),(16,7),(17,7),(19,7),(20,7),(21,7),(22,7),(25,7),(26,7),(28,7),
  (1,8),(3,8),(8,8),(9,8),(14,8),(15,8),(16,8),(17,8),(19,8),(21,8),(22,8),(23,8),(26,8),(28,8),
  (1,9),(2,9),(4,9),(5,9),(6,9),(7,9),(8,9),(9,9),(10,9),(11,9),(12,9),(13,9),(14,9),
  (1,10),(2,10),(4,10),(5,10),(6,10),(8,10),(9,10),(10,10),(11,10),(12,10),(13,10),(14,10),
  (1,11),(2,11),(4,11),(5,11),(6,11),(7,11),(8,11),(9,11),(10,11),(11,11),(12,11),(13,11),(14,11),
  (1,12),(2,12),(3,12),(4,12),(5,12),(8,12),(9,12),(10,12),(11,12),(12,12),(13,12),(14,12),(15,12),
  (1,13),(3,13),(4,13),(8,13),(9,13),(14,13),(15,13),(16,13),(17,13),(18,13),(21,13),(23,13),(25,13),(26,13),(27,13),(28,13),
  (1,14),(3,14),(8,14),(9,14),(14,14),(15,14),(16,14),(17,14),(23,14),(25,14),(26,14),(28,14),
  (1,15),(2,15),(3,15),(4,15),(5,15),(8,15),(9,15),(12,15),(14,15),(15,15),
  (1,16),(2,16),(4,16),(5,16),(7,16),(8,16),(9,16),(14,16),(19,16),(25,16),
  (1,17),(2,17),(4,17),(5,17),(6,17),(7,17),(8,17),(9,17),(10,17),(12,17),(14,17),(19,17),
  (1,18),(2,18),(4,18),(5,18),(6,18),(7,18),(8,18),(9,18),(10,18),(12,18),(13,18),(14,18),
  (1,19),(2,19),(4,19),(5,19),(6,19),(8,19),(9,19),(10,19),(11,19),(12,19),(14,19),
  (1,20),(8,20),(18,20),(25,20),(26,20),(27,20);

INSERT INTO methods (methid, methname) VALUES
  (1,'Casting'),(2,'Trolling'),(3,'Fly Fishing'),(4,'Jigging'),(5,'Bottom Fishing'),
  (6,'Drift Fishing'),(7,'Bobber Fishing'),(8,'Ice Fishing'),(9,'Surf Casting');

INSERT INTO structures (strucid, name) VALUES
  (1,'Drop-off'),(2,'Weed Bed'),(3,'Rock Pile'),(4,'Dock / Pier'),(5,'Point'),(6,'Channel Edge'),
  (7,'Fallen Timber'),(8,'Reef'),(9,'Wreck'),(10,'Flats'),(11,'Open Water');

INSERT INTO tblscenariotype VALUES
  (1,'Sunny'),(2,'Partly Cloudy'),(3,'Cloudy'),(4,'Pre-Storm'),(5,'Storm'),(6,'Post-Storm');

INSERT INTO scenario VALUES
  (1,'Early Morning'),(2,'Midday'),(3,'Late Afternoon'),(4,'Evening'),(5,'Night'),
  (6,'Rising Tide'),(7,'Falling Tide');

-- Lure categories are listed by id.
INSERT INTO LureCat VALUES
  (1,'Hard Baits'),(2,'Soft Plastics'),(3,'Spinners & Spoons'),(4,'Jigs'),(5,'Flies'),(6,'Natural Bait');

INSERT INTO Luresubcat VALUES
  (1,'Crankbait',1),(2,'Jerkbait',1),(3,'Topwater',1),(4,'Lipless Crankbait',1),
  (5,'Worm',2),(6,'Swimbait',2),(7,'Creature Bait',2),(8,'Grub',2),
  (9,'Inline Spinner',3),(10,'Spinnerbait',3),(11,'Spoon',3),
  (12,'Bucktail Jig',4),(13,'Jighead',4),(14,'Flipping Jig',4),
  (15,'Dry Fly',5),(16,'Nymph',5),(17,'Streamer',5),
  (18,'Minnows',6),(19,'Worms',6),(20,'Shrimp',6),(21,'Cut Bait',6);

INSERT INTO Lures (Lure_id, LureName, SubCatId) VALUES
  (1,'Shallow Diving Crankbait',1),(2,'Deep Diving Crankbait',1),(3,'Suspending Jerkbait',2),
  (4,'Floating Minnow',2),(5,'Popper',3),(6,'Walking Bait',3),(7,'Buzzbait',3),(8,'Rattle Bait',4),
  (9,'Straight Tail Worm',5),(10,'Ribbon Tail Worm',5),(11,'Paddle Tail Swimbait',6),
  (12,'Soft Crawfish',7),(13,'Curly Tail Grub',8),
  (14,'Inline Spinner',9),(15,'Double Willow Spinnerbait',10),(16,'Casting Spoon',11),
  (17,'Trolling Spoon',11),(18,'Bucktail Jig',12),(19,'Ball Jighead',13),(20,'Flipping Jig',14),
  (21,'Adams',15),(22,'Elk Hair Caddis',15),(23,'Pheasant Tail Nymph',16),(24,'Woolly Bugger',17),
  (25,'Clouser Minnow',17),
  (26,'Fathead Minnow',18),(27,'Golden Shiner',18),(28,'Nightcrawler',19),(29,'Red Worm',19),
  (30,'Live Shrimp',20),(31,'Cut Mullet',21),(32,'Squid Strip',21);

INSERT INTO LureColors VALUES
  (1,'Black'),(2,'White'),(3,'Chartreuse'),(4,'Red'),(5,'Green Pumpkin'),(6,'Watermelon'),
  (7,'Silver'),(8,'Gold'),(9,'Blue'),(10,'Orange'),(11,'Pink'),(12,'Purple');

INSERT INTO LureColorPattern VALUES
  (1,'Solid'),(2,'Shad'),(3,'Perch'),(4,'Firetiger'),(5,'Crawfish'),(6,'Baitfish'),(7,'Two-Tone'),
  (8,'Flake');

INSERT INTO LureBladeType VALUES (1,'Colorado'),(2,'Willow'),(3,'Indiana'),(4,'French');

INSERT INTO LureHookType VALUES
  (1,'Treble'),(2,'Single'),(3,'Offset Worm'),(4,'Circle'),(5,'Weedless'),(6,'Wide Gap');

INSERT INTO LureSound VALUES (1,'Rattle'),(2,'Silent'),(3,'Knocker'),(4,'Propeller');

-- The standard riggings carry the names the rigging images are filed under.
INSERT INTO RiggingStandard (Stanrigid, stanrigname) VALUES
  (1,'Blackfish Rig'),(2,'Bluefish Rig'),(3,'Cable Car Rig'),(4,'Carolina Rig'),(5,'Carp Rig'),
  (6,'Crappie Rig'),(7,'Crawler Harness - 2'),(8,'Crawler Harness - 3'),(9,'Drift Rig'),
  (10,'Dropshot Rig'),(11,'Floating Rig'),(12,'Minnow Rig'),(13,'Minnow Rig - Floating'),
  (14,'Paternoster - One Hook'),(15,'Paternoster - Two Hooks'),(16,'Pyramid Sinker (Above)'),
  (17,'Pyramid Sinker (Below)'),(18,'Snapper Rig'),(19,'Spreader Bottom Rig'),(20,'Striper Rig'),
  (21,'Summer Flounder (Fluke Rig)'),(22,'Texas Rig Assembly'),(23,'Texas Rig'),(24,'Trolling Rig'),
  (25,'Trout Rig'),(26,'Versatile Bottom Rig'),(27,'Wacky Rig'),(28,'Winter Flounder Rig');
INSERT INTO tblrigmasttype SELECT Stanrigid, stanrigname FROM RiggingStandard;

INSERT INTO tblrigmastlinetype VALUES
  (1,'Monofilament'),(2,'Fluorocarbon'),(3,'Braided'),(4,'Wire'),(5,'Fly Line');
INSERT INTO tblrigmastcolor VALUES
  (1,'Clear'),(2,'Low-Vis Green'),(3,'Hi-Vis Yellow'),(4,'Moss Green'),(5,'Blue'),(6,'Red');
INSERT INTO tblrigmastconntype VALUES
  (1,'Barrel Swivel'),(2,'Snap Swivel'),(3,'Three-Way Swivel'),(4,'Split Ring'),(5,'Leader Knot'),
  (6,'Bead');
INSERT INTO tblrigmastfloat VALUES
  (1,'Round Bobber'),(2,'Slip Float'),(3,'Pencil Float'),(4,'Popping Cork');
INSERT INTO tblrigmastweighttype VALUES
  (1,'Split Shot'),(2,'Egg Sinker'),(3,'Bullet Weight'),(4,'Pyramid Sinker'),(5,'Bank Sinker'),
  (6,'Drop Shot Weight');

-- User tables (logs, custom lures and riggings, waypoints, routes, markers, places) and the
-- content tables (banners, articles, videos) start empty; the server sync fills the content.

COMMIT;
