-- Tables and columns that the Contacts module's SQL names (app.contacts.ContactQuery).
-- In Contact and Address the columns before localLastModifiedDate are the fields of the
-- records model.data.Contact and model.data.AddressRecord, in the order of their parameters
-- to GV_ABContact_Trx_800.

CREATE TABLE Contact (
    Code INTEGER PRIMARY KEY,
    TableRef SMALLINT DEFAULT 100,
    TableRefCode INTEGER,
    RecordType SMALLINT DEFAULT 1,
    Title SMALLINT DEFAULT -1,
    Name VARCHAR,
    MiddleName VARCHAR,
    Surname VARCHAR,
    NickName VARCHAR,
    Company VARCHAR,
    Occupation VARCHAR,
    DisplayName VARCHAR,
    DateOfBirth DATE,
    Notes VARCHAR,
    CategoryLinks VARCHAR,
    ContactLinks VARCHAR,
    MailingAddressType SMALLINT DEFAULT 1,
    CustomFieldValues VARCHAR,
    HomeFlag BOOLEAN DEFAULT TRUE,
    BusinessFlag BOOLEAN DEFAULT TRUE,
    OtherFlag BOOLEAN DEFAULT TRUE,
    BitFlags INTEGER DEFAULT 0,
    AccessType SMALLINT DEFAULT 0,
    Status SMALLINT DEFAULT 0,
    localLastModifiedDate TIMESTAMP,
    PersonalFlag BOOLEAN DEFAULT FALSE,
    FollowUpFlag SMALLINT DEFAULT 0,
    FollowUpDate TIMESTAMP,
    FollowUpMessage VARCHAR,
    ServiceProfileCode INTEGER DEFAULT 0,
    ReviewDate DATE,
    CreatedUserCode INTEGER,
    CreatedDate TIMESTAMP,
    LastModifiedDate TIMESTAMP
);

CREATE TABLE Address (
    Code INTEGER PRIMARY KEY,
    TableRefCode INTEGER,
    UserCode INTEGER,
    RecordType SMALLINT,
    Address VARCHAR,
    City VARCHAR,
    Province VARCHAR,
    ProvinceText VARCHAR,
    PostalCode VARCHAR,
    Country VARCHAR,
    PhoneCountryCode VARCHAR,
    Phone VARCHAR,
    Phone2 VARCHAR,
    Fax VARCHAR,
    PhoneExt VARCHAR,
    PhoneExt2 VARCHAR,
    PhoneTemplate SMALLINT DEFAULT 0,
    Email VARCHAR,
    Email2 VARCHAR,
    EmailType SMALLINT DEFAULT 0,
    EmailType2 SMALLINT DEFAULT 0,
    Url VARCHAR,
    URL2 VARCHAR,
    Notes VARCHAR,
    localLastModifiedDate TIMESTAMP,
    TableRef SMALLINT DEFAULT 0
);

CREATE TABLE ContactLinks (
    Code INTEGER PRIMARY KEY,
    TableRef SMALLINT DEFAULT 0,
    TableRefCode INTEGER,
    ContactCodeTo INTEGER,
    LinkType SMALLINT,
    Status SMALLINT DEFAULT 0,
    UserCode INTEGER,
    localLastModifiedDate TIMESTAMP
);

CREATE TABLE BlobAttachments (
    Code INTEGER PRIMARY KEY,
    TableRef SMALLINT DEFAULT 0,
    TableRefCode INTEGER,
    ObjectType SMALLINT,
    ObjectData VARBINARY,
    BitFlags INTEGER DEFAULT 0
);

CREATE TABLE Users (
    Code INTEGER PRIMARY KEY
);

CREATE TABLE UserContact (
    Code INTEGER PRIMARY KEY,
    TableRef SMALLINT,
    TableRefCode INTEGER,
    Name VARCHAR,
    Surname VARCHAR
);

CREATE TABLE User_ChatContactPermissions (
    UserCode INTEGER,
    ContactUserCode INTEGER,
    ContactABModuleAccess SMALLINT,
    PRIMARY KEY (UserCode, ContactUserCode)
);

CREATE TABLE ContactFileAttachments (
    Code INTEGER PRIMARY KEY,
    TableRef SMALLINT DEFAULT 0,
    TableRefCode INTEGER,
    Status SMALLINT DEFAULT 0,
    localLastModifiedDate TIMESTAMP
);

CREATE TABLE Alert (
    Code INTEGER PRIMARY KEY,
    TableRef SMALLINT DEFAULT 0,
    TableRefCode INTEGER,
    UserCode INTEGER,
    Status SMALLINT DEFAULT 0,
    localLastModifiedDate TIMESTAMP
);
