-- Schema and sample seed of the Bible database, run once when the database is created.
-- The full text is not shipped: every chapter holds placeholder sentences written for this project.
-- Books 1-46 are the Old Testament and 47-73 the New Testament (Douay-Rheims order); see mrestrDisqu.

CREATE TABLE books (
    _id INTEGER PRIMARY KEY,
    numero INTEGER NOT NULL,
    nombre TEXT NOT NULL,
    capitulos INTEGER NOT NULL
);

CREATE TABLE verses (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    libro INTEGER NOT NULL,
    capitulo INTEGER NOT NULL,
    numero INTEGER NOT NULL,
    texto TEXT NOT NULL,
    mark INTEGER NOT NULL DEFAULT 0,
    bis INTEGER NOT NULL DEFAULT 0,
    fav INTEGER NOT NULL DEFAULT 0,
    notas TEXT,
    date TEXT
);

CREATE INDEX verses_chapter ON verses (libro, capitulo, numero);

-- Study lines shown under a verse: kind is heading, comment, xref or strongs.
CREATE TABLE study (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    kind TEXT NOT NULL,
    libro INTEGER NOT NULL,
    capitulo INTEGER NOT NULL,
    numero INTEGER NOT NULL,
    texto TEXT NOT NULL
);

CREATE INDEX study_verse ON study (kind, libro, capitulo, numero);

INSERT INTO books (_id, numero, nombre, capitulos) VALUES (1, 1, 'Genesis', 50);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (2, 2, 'Exodus', 40);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (3, 3, 'Leviticus', 27);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (4, 4, 'Numbers', 36);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (5, 5, 'Deuteronomy', 34);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (6, 6, 'Joshua', 24);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (7, 7, 'Judges', 21);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (8, 8, 'Ruth', 4);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (9, 9, '1 Samuel', 31);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (10, 10, '2 Samuel', 24);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (11, 11, '1 Kings', 22);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (12, 12, '2 Kings', 25);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (13, 13, '1 Chronicles', 29);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (14, 14, '2 Chronicles', 36);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (15, 15, 'Ezra', 10);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (16, 16, 'Nehemiah', 13);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (17, 17, 'Tobit', 14);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (18, 18, 'Judith', 16);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (19, 19, 'Esther', 16);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (20, 20, 'Job', 42);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (21, 21, 'Psalms', 150);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (22, 22, 'Proverbs', 31);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (23, 23, 'Ecclesiastes', 12);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (24, 24, 'Song of Songs', 8);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (25, 25, 'Wisdom', 19);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (26, 26, 'Sirach', 51);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (27, 27, 'Isaiah', 66);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (28, 28, 'Jeremiah', 52);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (29, 29, 'Lamentations', 5);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (30, 30, 'Baruch', 6);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (31, 31, 'Ezekiel', 48);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (32, 32, 'Daniel', 14);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (33, 33, 'Hosea', 14);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (34, 34, 'Joel', 3);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (35, 35, 'Amos', 9);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (36, 36, 'Obadiah', 1);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (37, 37, 'Jonah', 4);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (38, 38, 'Micah', 7);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (39, 39, 'Nahum', 3);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (40, 40, 'Habakkuk', 3);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (41, 41, 'Zephaniah', 3);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (42, 42, 'Haggai', 2);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (43, 43, 'Zechariah', 14);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (44, 44, 'Malachi', 4);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (45, 45, '1 Maccabees', 16);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (46, 46, '2 Maccabees', 15);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (47, 47, 'Matthew', 28);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (48, 48, 'Mark', 16);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (49, 49, 'Luke', 24);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (50, 50, 'John', 21);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (51, 51, 'Acts', 28);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (52, 52, 'Romans', 16);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (53, 53, '1 Corinthians', 16);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (54, 54, '2 Corinthians', 13);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (55, 55, 'Galatians', 6);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (56, 56, 'Ephesians', 6);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (57, 57, 'Philippians', 4);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (58, 58, 'Colossians', 4);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (59, 59, '1 Thessalonians', 5);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (60, 60, '2 Thessalonians', 3);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (61, 61, '1 Timothy', 6);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (62, 62, '2 Timothy', 4);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (63, 63, 'Titus', 3);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (64, 64, 'Philemon', 1);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (65, 65, 'Hebrews', 13);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (66, 66, 'James', 5);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (67, 67, '1 Peter', 5);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (68, 68, '2 Peter', 3);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (69, 69, '1 John', 5);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (70, 70, '2 John', 1);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (71, 71, '3 John', 1);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (72, 72, 'Jude', 1);
INSERT INTO books (_id, numero, nombre, capitulos) VALUES (73, 73, 'Revelation', 22);

-- One sample verse in every chapter of every book.
WITH RECURSIVE chapters (libro, capitulo) AS (
    SELECT _id, 1 FROM books
    UNION ALL
    SELECT chapters.libro, chapters.capitulo + 1 FROM chapters JOIN books ON books._id = chapters.libro
    WHERE chapters.capitulo < books.capitulos
)
INSERT INTO verses (libro, capitulo, numero, texto)
SELECT chapters.libro, chapters.capitulo, 1, 'Sample verse 1 of ' || books.nombre || ' ' || chapters.capitulo || '.'
FROM chapters JOIN books ON books._id = chapters.libro
ORDER BY chapters.libro, chapters.capitulo;

-- A few chapters hold several verses.
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (1, 1, 2, 'Sample verse 2 of Genesis 1.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (1, 1, 3, 'Sample verse 3 of Genesis 1.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (1, 1, 4, 'Sample verse 4 of Genesis 1.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (1, 1, 5, 'Sample verse 5 of Genesis 1.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (21, 23, 2, 'Sample verse 2 of Psalms 23.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (21, 23, 3, 'Sample verse 3 of Psalms 23.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (21, 23, 4, 'Sample verse 4 of Psalms 23.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (21, 23, 5, 'Sample verse 5 of Psalms 23.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (21, 23, 6, 'Sample verse 6 of Psalms 23.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (47, 5, 2, 'Sample verse 2 of Matthew 5.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (47, 5, 3, 'Sample verse 3 of Matthew 5.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (47, 5, 4, 'Sample verse 4 of Matthew 5.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (47, 5, 5, 'Sample verse 5 of Matthew 5.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (50, 1, 2, 'Sample verse 2 of John 1.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (50, 1, 3, 'Sample verse 3 of John 1.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (50, 1, 4, 'Sample verse 4 of John 1.');
INSERT INTO verses (libro, capitulo, numero, texto) VALUES (50, 1, 5, 'Sample verse 5 of John 1.');

-- Verse 4 of Genesis 1 is shown in italics.
UPDATE verses SET bis = 1 WHERE libro = 1 AND capitulo = 1 AND numero = 4;

-- Headings, comments, cross references and strong's numbers for Genesis 1.
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('heading', 1, 1, 1, 'Sample heading before the first verse');
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('heading', 1, 1, 4, 'Sample heading in the middle of the chapter');
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('comment', 1, 1, 1, 'Sample <b>comment</b> on the first verse.');
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('comment', 1, 1, 3, 'Sample comment on the third verse.');
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('xref', 1, 1, 1, 'John 1:1');
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('xref', 1, 1, 3, 'Psalms 23:1');
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('strongs', 1, 1, 1, 'H0001 H0002|sample strongs detail');
INSERT INTO study (kind, libro, capitulo, numero, texto) VALUES ('strongs', 1, 1, 2, 'H0003');
