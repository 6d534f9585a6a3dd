-- Sample event: the Pridwin Expo, a project of build type 1 whose menu leads with the exit entry (setting 2,1,9).
INSERT INTO res_string VALUES (7, 62, 'Exit event')
INSERT INTO module_field VALUES (2, 1, 9, '1')
INSERT INTO module_field VALUES (3, 1, 8, '#1B5E20')
INSERT INTO module_field VALUES (3, 1, 9, '#FFFFFF')
INSERT INTO module VALUES (10, 1, 0, 0, 1)
INSERT INTO module_field VALUES (10, 1, 1, 'Expo Programme')
INSERT INTO menu_item VALUES (1, 10, 1)
