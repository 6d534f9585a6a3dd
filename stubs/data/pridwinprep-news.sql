-- Part of the API stand-in's sample project, published by a test after the first sync: a news entry joins the home menu.
INSERT OR REPLACE INTO module VALUES (10, 4, 0, 0, 5)
INSERT OR REPLACE INTO module_field VALUES (10, 4, 1, 'School News')
INSERT INTO menu_item VALUES (5, 10, 4)
