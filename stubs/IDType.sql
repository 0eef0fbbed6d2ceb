-- A plain stand-in for the host server's IDType table, which the library joins to.
CREATE TABLE IDType (
  Type INT NOT NULL PRIMARY KEY,
  Description VARCHAR(128) NOT NULL
);
