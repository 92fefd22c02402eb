/*
 * Loads a line-based graphic layout description from a bundled text asset and finds widget
 * containers in it by name. At construction, comment lines are dropped and the remaining lines are
 * cleaned. Each lookup parses again from the first line: first a global container, then widget
 * blocks in order until one has the requested name. The global container built during a lookup is
 * the fallback that widget containers use for inherited attributes and variables.
 * getGlobalContainer, getInheritedAttributes and getInheritedValue therefore depend on an earlier
 * lookup.
 */
package com.lanrevel.fevgdi.graphiclayout;

import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.readwrite.FevTextFileReader;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FevGraphicLayout extends FevObject {

    static public final String[] valueKeys = {
            "font_name",
            "font_color",
            "corner_rounding",
            "font_size",
            "" //this is the last key
    };

    /**
     * Reads every line of the fixed asset path. Parsing is deferred until a widget container is
     * requested.
     */
    static public FevGraphicLayout constructGraphicLayoutFromTextFile() {
            final String layoutAssetLocation = "/layout/formever_layout.txt";
            FevTextFileReader layoutFileReader = new FevTextFileReader(FevAssets.getAssetInputStream(layoutAssetLocation));
            ArrayList<FevString> lines = layoutFileReader.readLines();
            return new FevGraphicLayout(lines);
    }

    private Map<String, FevWidgetGraphicLayoutContainer> widgetContainerMap = new HashMap<String, FevWidgetGraphicLayoutContainer>();
    private FevGraphicLayoutContainer globalContainer;

    private ArrayList<String> lines = new ArrayList<String>();
    private int currentLine;

    /**
     * Only non-comment lines are kept, so the line indexes passed to each container's load count
     * cleaned lines only.
     */
    private FevGraphicLayout(ArrayList<FevString> lines) {
        for(FevString line : lines) {
            if (!FevGraphicLayoutContainer.isCommentLine(line.toString()))
                this.lines.add(FevGraphicLayoutContainer.cleanLine(line.toString()));
        }
    }

    // ***************************************************************************
    // Returns a widget container from a name.
    // ***************************************************************************

    public FevWidgetGraphicLayoutContainer getWidgetContainer(String widgetName) {
        // Returns null for a name that is not in the map.
        return widgetContainerMap.get(widgetName);
    }

    public FevGraphicLayoutContainer getGlobalContainer() {
        return this.globalContainer;
    }

    private int loadGlobalSettings() {
        return 0;
    }

    private void loadWidgetContainers() {

    }


    // ***************************************************************************
    // Attribute inheritance checks
    // ***************************************************************************

    public ArrayList<String> getInheritedAttributes() {
        // globalContainer is assigned only inside getWidgetGraphicLayoutContainer, so that method
        // must have run first.
        return getGlobalContainer().getInheritedAttributes();
    }

    public String getInheritedValue(String attributeName) {
        return getGlobalContainer().getInheritedValue(attributeName);
    }


    // ***************************************************************************
    // Parsing
    // ***************************************************************************

    public FevWidgetGraphicLayoutContainer getWidgetGraphicLayoutContainer(FevLayoutClerkedPanel parentPanel,
                                                                           String widgetContainerName) {
        // The cursor is reset and a new global container is built on every call, replacing the
        // previous one that widget containers fall back to.
        currentLine = 0;
        globalContainer = new FevGraphicLayoutContainer(parentPanel);
        // Type 0 marks the global container; widget containers set type 1 in their own load.
        globalContainer.setContainerType(0);

        try {
            currentLine = globalContainer.load(lines, currentLine);
            // The increment skips one line past the index that load returns, before the first
            // widget block.
            currentLine++;
        } catch (FevGraphicLayoutParseException e) {
            // If the global block fails to parse, the failure is logged as fatal and no widget is
            // searched.
            Log.fatal("Exception parsing container: %s", e.getMessage());
            return null;
        }

        // Each widget block has to be parsed completely to find where the next one starts, so the
        // search is linear. It stops at the first match and leaves later blocks unparsed. It
        // returns null if no name matches or if any block before the match fails.
        while (currentLine < lines.size()) {
            FevWidgetGraphicLayoutContainer widgetGraphicLayoutContainer = new FevWidgetGraphicLayoutContainer(parentPanel, this);

            try {
                currentLine = widgetGraphicLayoutContainer.load(lines, currentLine);
            } catch (FevGraphicLayoutParseException e) {
                Log.info("Exception parsing container: %s", e.getMessage());
                return null;
            } catch (Exception e) {
                    Log.info("Exception thrown parsing container: %s", e);
                    return null;
            }
            // Names are compared exactly and case-sensitively with the id value that load stored.
            if ( widgetGraphicLayoutContainer.getContainerName().equals(widgetContainerName) )
                return widgetGraphicLayoutContainer;
        }
        return null;
    }



}
