-- Part of the API stand-in's sample project, published by a test: a start-up alert (setting 3,1,216 names alert page 216/1).
INSERT OR REPLACE INTO module VALUES (216, 1, 0, 0, 0)
INSERT OR REPLACE INTO module_field VALUES (216, 1, 1, 'School closed on Friday')
INSERT OR REPLACE INTO module_field VALUES (3, 1, 216, '1')
