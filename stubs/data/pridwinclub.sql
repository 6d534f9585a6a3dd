-- Sample club project with no colours (3,1,8/9): the app falls back to its default.
INSERT INTO module VALUES (10, 1, 0, 0, 1)
INSERT INTO module_field VALUES (10, 1, 1, 'Club Fixtures')
INSERT INTO menu_item VALUES (1, 10, 1)
