/*
 * Collects int values into nested holder classes grouped by kind, and each holder is filled in by
 * its own static initializer the first time it is used. The Styleables class pairs int arrays with
 * index fields whose values are positions in those arrays, and several array entries repeat values
 * held in Attrs. No field is final, so other code reads the values at runtime rather than having
 * them inlined, and could reassign them. Nothing here reads or writes them after initialization.
 */
package resources;

/**
 * The private constructor blocks instances, which leaves the nested classes' static fields as the
 * only usable members.
 */
public final class AppResources {
    private AppResources() {
    }

    /**
     * Each value is assigned exactly once in the static block below. The values ascend with the
     * numeric suffix, from attr1 smallest to attr21 largest, although the fields are declared in
     * alphabetical order (attr1, attr10, attr11 and so on) rather than numeric order.
     */
    public static final class Attrs {
        public static int attr1;
        public static int attr10;
        public static int attr11;
        public static int attr12;
        public static int attr13;
        public static int attr14;
        public static int attr15;
        public static int attr16;
        public static int attr17;
        public static int attr18;
        public static int attr19;
        public static int attr2;
        public static int attr20;
        public static int attr21;
        public static int attr3;
        public static int attr4;
        public static int attr5;
        public static int attr6;
        public static int attr7;
        public static int attr8;
        public static int attr9;

        static {
            // Many of these values reappear inside the Styleables arrays, so changing one here
            // without its matching array entry makes the two disagree. The matching entries are
            // noted at each array.
            attr1 = 2130903084;
            attr2 = 2130903297;
            attr3 = 2130903433;
            attr4 = 2130903435;
            attr5 = 2130903436;
            attr6 = 2130903437;
            attr7 = 2130903438;
            attr8 = 2130903439;
            attr9 = 2130903440;
            attr10 = 2130903442;
            attr11 = 2130903443;
            attr12 = 2130903444;
            attr13 = 2130903527;
            attr14 = 2130903537;
            attr15 = 2130903538;
            attr16 = 2130903539;
            attr17 = 2130903588;
            attr18 = 2130903598;
            attr19 = 2130903599;
            attr20 = 2130903857;
            attr21 = 2130904013;
        }

        /**
         * Each nested class has a private constructor like this one, so none of them can be
         * instantiated.
         */
        private Attrs() {
        }
    }

    /**
     * Four values, set once on first use. bool1 and bool2 are consecutive integers, but bool3 and
     * bool4 are not.
     */
    public static final class Bools {
        public static int bool1;
        public static int bool2;
        public static int bool3;
        public static int bool4;

        static {
            bool1 = 2131034315;
            bool2 = 2131034316;
            bool3 = 2131034329;
            bool4 = 2131034331;
        }

        private Bools() {
        }
    }

    /**
     * The values run in two consecutive blocks. Within each block, color1 to color7 and color8 to
     * color22, each value is one more than the last, and there is a gap between the two blocks.
     */
    public static final class Colors {
        public static int color1;
        public static int color10;
        public static int color11;
        public static int color12;
        public static int color13;
        public static int color14;
        public static int color15;
        public static int color16;
        public static int color17;
        public static int color18;
        public static int color19;
        public static int color2;
        public static int color20;
        public static int color21;
        public static int color22;
        public static int color3;
        public static int color4;
        public static int color5;
        public static int color6;
        public static int color7;
        public static int color8;
        public static int color9;

        static {
            color1 = 2131099751;
            color2 = 2131099752;
            color3 = 2131099753;
            color4 = 2131099754;
            color5 = 2131099755;
            color6 = 2131099756;
            color7 = 2131099757;
            color8 = 2131100054;
            color9 = 2131100055;
            color10 = 2131100056;
            color11 = 2131100057;
            color12 = 2131100058;
            color13 = 2131100059;
            color14 = 2131100060;
            color15 = 2131100061;
            color16 = 2131100062;
            color17 = 2131100063;
            color18 = 2131100064;
            color19 = 2131100065;
            color20 = 2131100066;
            color21 = 2131100067;
            color22 = 2131100068;
        }

        private Colors() {
        }
    }

    /**
     * dimen1 to dimen12 are twelve consecutive integers, so each one equals dimen1 plus its suffix
     * minus one. For example, dimen12 is dimen1 + 11.
     */
    public static final class Dimens {
        public static int dimen1;
        public static int dimen10;
        public static int dimen11;
        public static int dimen12;
        public static int dimen2;
        public static int dimen3;
        public static int dimen4;
        public static int dimen5;
        public static int dimen6;
        public static int dimen7;
        public static int dimen8;
        public static int dimen9;

        static {
            dimen1 = 2131165441;
            dimen2 = 2131165442;
            dimen3 = 2131165443;
            dimen4 = 2131165444;
            dimen5 = 2131165445;
            dimen6 = 2131165446;
            dimen7 = 2131165447;
            dimen8 = 2131165448;
            dimen9 = 2131165449;
            dimen10 = 2131165450;
            dimen11 = 2131165451;
            dimen12 = 2131165452;
        }

        private Dimens() {
        }
    }

    /**
     * Thirty-five fields: twenty-six numbered and nine lettered A to I. The static block assigns
     * the lettered ones first, which does not change the result because no assignment reads
     * another field. Every lettered value is larger than any numbered one, and each set ascends
     * along its own suffixes, so ordering by name and ordering by value differ.
     */
    public static final class Drawables {
        public static int drawable1;
        public static int drawable10;
        public static int drawable11;
        public static int drawable12;
        public static int drawable13;
        public static int drawable14;
        public static int drawable15;
        public static int drawable16;
        public static int drawable17;
        public static int drawable18;
        public static int drawable19;
        public static int drawable2;
        public static int drawable20;
        public static int drawable21;
        public static int drawable22;
        public static int drawable23;
        public static int drawable24;
        public static int drawable25;
        public static int drawable26;
        public static int drawable3;
        public static int drawable4;
        public static int drawable5;
        public static int drawable6;
        public static int drawable7;
        public static int drawable8;
        public static int drawable9;
        public static int drawableA;
        public static int drawableB;
        public static int drawableC;
        public static int drawableD;
        public static int drawableE;
        public static int drawableF;
        public static int drawableG;
        public static int drawableH;
        public static int drawableI;

        static {
            drawableA = 2131231189;
            drawableB = 2131231211;
            drawableC = 2131231212;
            drawableD = 2131231213;
            drawableE = 2131231221;
            drawableF = 2131231222;
            drawableG = 2131231239;
            drawableH = 2131231241;
            drawableI = 2131231250;
            drawable1 = 2131230781;
            drawable2 = 2131230783;
            drawable3 = 2131230784;
            drawable4 = 2131230790;
            drawable5 = 2131230791;
            drawable6 = 2131230811;
            drawable7 = 2131230824;
            drawable8 = 2131230825;
            drawable9 = 2131230867;
            drawable10 = 2131230930;
            drawable11 = 2131230948;
            drawable12 = 2131230968;
            drawable13 = 2131230969;
            drawable14 = 2131230978;
            drawable15 = 2131230981;
            drawable16 = 2131230990;
            drawable17 = 2131230994;
            drawable18 = 2131230995;
            drawable19 = 2131231069;
            drawable20 = 2131231070;
            drawable21 = 2131231072;
            drawable22 = 2131231073;
            drawable23 = 2131231074;
            drawable24 = 2131231127;
            drawable25 = 2131231129;
            drawable26 = 2131231130;
        }

        private Drawables() {
        }
    }

    public static final class Ids {
        public static int id1;
        public static int id2;

        static {
            id1 = 2131296264;
            id2 = 2131296284;
        }

        private Ids() {
        }
    }

    /**
     * As in the other holders, reading any of these fields from other code first runs this class's
     * static block, so callers see the assigned values rather than the default 0.
     */
    public static final class Integers {
        public static int integer1;
        public static int integer2;

        static {
            integer1 = 2131689577;
            integer2 = 2131689841;
        }

        private Integers() {
        }
    }

    /**
     * layout1 to layout6 are six consecutive integers, ascending with the suffix.
     */
    public static final class Layouts {
        public static int layout1;
        public static int layout2;
        public static int layout3;
        public static int layout4;
        public static int layout5;
        public static int layout6;

        static {
            layout1 = 2131427439;
            layout2 = 2131427440;
            layout3 = 2131427441;
            layout4 = 2131427442;
            layout5 = 2131427443;
            layout6 = 2131427444;
        }

        private Layouts() {
        }
    }

    /**
     * The values form three runs. string1 to string5 are consecutive, string6 and string7 are
     * consecutive, and string8 stands apart. All of them ascend with the suffix.
     */
    public static final class Strings {
        public static int string1;
        public static int string2;
        public static int string3;
        public static int string4;
        public static int string5;
        public static int string6;
        public static int string7;
        public static int string8;

        static {
            string1 = 2131755385;
            string2 = 2131755386;
            string3 = 2131755387;
            string4 = 2131755388;
            string5 = 2131755389;
            string6 = 2131755622;
            string7 = 2131755623;
            string8 = 2131755754;
        }

        private Strings() {
        }
    }

    /**
     * Seven groups, each made of an int array plus index fields numbered 0 to n-1 whose values
     * equal their own suffix, so xAttrs[xIndexK] is entry K. Each array's length equals its number
     * of index fields, and each array is in ascending numeric order. Inserting an entry anywhere
     * but the end shifts the later positions, so every index field after it must be renumbered to
     * match.
     */
    public static final class Styleables {
        public static int[] labelAttrs;
        public static int labelIndex0;
        public static int labelIndex1;
        public static int popupIndex0;
        public static int popupIndex1;
        public static int popupIndex2;
        public static int popupIndex3;
        public static int popupIndex4;
        public static int popupIndex5;
        public static int popupIndex6;
        public static int[] popupAttrs;
        public static int spinnerIndex0;
        public static int spinnerIndex1;
        public static int spinnerIndex2;
        public static int spinnerIndex3;
        public static int spinnerIndex4;
        public static int spinnerIndex5;
        public static int spinnerIndex6;
        public static int[] spinnerAttrs;
        public static int textIndex0;
        public static int textIndex1;
        public static int textIndex10;
        public static int textIndex11;
        public static int textIndex2;
        public static int textIndex3;
        public static int textIndex4;
        public static int textIndex5;
        public static int textIndex6;
        public static int textIndex7;
        public static int textIndex8;
        public static int textIndex9;
        public static int[] textAttrs;
        public static int themeIndex0;
        public static int themeIndex1;
        public static int themeIndex2;
        public static int themeIndex3;
        public static int themeIndex4;
        public static int themeIndex5;
        public static int themeIndex6;
        public static int themeIndex7;
        public static int themeIndex8;
        public static int themeIndex9;
        public static int[] themeAttrs;
        public static int toolbarIndex0;
        public static int toolbarIndex1;
        public static int[] toolbarAttrs;
        public static int viewIndex0;
        public static int viewIndex1;
        public static int viewIndex2;
        public static int viewIndex3;
        public static int viewIndex4;
        public static int[] viewAttrs;

        static {
            // Each group sets its index fields before its array. This order does not matter,
            // because the indices are plain literals and are not computed from the array.
            viewIndex0 = 0;
            viewIndex1 = 1;
            viewIndex2 = 2;
            viewIndex3 = 3;
            viewIndex4 = 4;
            // viewAttrs[viewIndex3] yields 2130903084, the same int as Attrs.attr1, so looking it
            // up by either route gives the same number.
            viewAttrs = new int[]{16843173, 16843551, 16844359, 2130903084, 2130903528};
            toolbarIndex0 = 0;
            toolbarIndex1 = 1;
            // The two entries equal Attrs.attr13 and Attrs.attr20. Only toolbarIndex0 and
            // toolbarIndex1 are valid, and any larger index throws ArrayIndexOutOfBoundsException.
            toolbarAttrs = new int[]{2130903527, 2130903857};
            popupIndex0 = 0;
            popupIndex1 = 1;
            popupIndex2 = 2;
            popupIndex3 = 3;
            popupIndex4 = 4;
            popupIndex5 = 5;
            popupIndex6 = 6;
            // popupAttrs is built in a local array filled slot by slot and then stored in one
            // assignment, which gives the same result as an array literal of these seven values.
            // Slots 1 to 6 hold the same values as Attrs.attr14 to attr19, in order.
            int[] popupValues = new int[7];
            popupValues[0] = 16842931;
            popupValues[1] = 2130903537;
            popupValues[2] = 2130903538;
            popupValues[3] = 2130903539;
            popupValues[4] = 2130903588;
            popupValues[5] = 2130903598;
            popupValues[6] = 2130903599;
            popupAttrs = popupValues;
            spinnerIndex0 = 0;
            spinnerIndex1 = 1;
            spinnerIndex2 = 2;
            spinnerIndex3 = 3;
            spinnerIndex4 = 4;
            spinnerIndex5 = 5;
            spinnerIndex6 = 6;
            // Seven entries for spinnerIndex0 to spinnerIndex6. The first six match Attrs.attr4 to
            // attr9 in order, so spinnerAttrs[spinnerIndex2] equals Attrs.attr6.
            spinnerAttrs = new int[]{2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903441};
            themeIndex0 = 0;
            themeIndex1 = 1;
            themeIndex2 = 2;
            themeIndex3 = 3;
            themeIndex4 = 4;
            themeIndex5 = 5;
            themeIndex6 = 6;
            themeIndex7 = 7;
            themeIndex8 = 8;
            themeIndex9 = 9;
            // Ten entries for themeIndex0 to themeIndex9. Positions 5 to 9 hold Attrs.attr3,
            // attr10, attr11, attr12 and attr21, so themeAttrs[themeIndex9] equals Attrs.attr21.
            themeAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903433, 2130903442, 2130903443, 2130903444, 2130904013};
            textIndex0 = 0;
            textIndex1 = 1;
            textIndex2 = 2;
            textIndex3 = 3;
            textIndex4 = 4;
            textIndex5 = 5;
            textIndex6 = 6;
            textIndex7 = 7;
            textIndex8 = 8;
            textIndex9 = 9;
            textIndex10 = 10;
            textIndex11 = 11;
            // Twelve entries, one for each of textIndex0 to textIndex11. None of them matches a
            // value in Attrs, so this array depends only on its own literals.
            textAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            labelIndex0 = 0;
            labelIndex1 = 1;
            // labelAttrs[labelIndex0] is the same int as viewAttrs[viewIndex0], 16843173. The two
            // arrays are separate objects, so editing one does not change the other.
            labelAttrs = new int[]{16843173, 16844052};
        }

        private Styleables() {
        }
    }
}
