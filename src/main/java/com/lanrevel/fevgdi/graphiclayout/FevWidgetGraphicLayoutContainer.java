/*
 * A widget-level layout container with two child containers, the iconified view and the open view,
 * parsed from layout text. load reads a widget header, an id line, an optional "$" variable line
 * and then the two child blocks, and returns the index where the next widget starts. Variable and
 * inherited-value lookups check this widget first and then the parent layout's global container.
 * Visibility changes either target a direct child by name, or both children with an empty path, or
 * pass deeper paths to the superclass. Button presses go to the parent panel, cast to
 * FevTimeMachine.
 */
package com.lanrevel.fevgdi.graphiclayout;

import com.lanrevel.fevgdi.calendar.timemachine.FevTimeMachine;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevWidgetGraphicLayoutContainer extends FevGraphicLayoutContainer {

    //each widget container has a link to the parent Graphic Layout so
    //we can look up definitions not in the widget.
    private FevGraphicLayout parentGraphicLayout;

    /**
     * Both children are created only by load, so setVisibility and dump need load to have run.
     */
    private FevGraphicLayoutContainer iconfiedContainer;
    private FevGraphicLayoutContainer openContainer;

    public FevWidgetGraphicLayoutContainer(FevLayoutClerkedPanel parentClerkedPanel,
                                    FevGraphicLayout parentGraphicLayout) {
        super(parentClerkedPanel);
        this.parentGraphicLayout = parentGraphicLayout;
    }

    public FevGraphicLayout getParentGraphicLayout() {return this.parentGraphicLayout;}

    @Override
    protected String getVariableValue(String variableName) {
        // The widget's own variables are checked first, then the global container's; the result is
        // null if neither defines the name.
        String variableValue = this.variables.get(variableName);
        if (variableValue == null) {
            return parentGraphicLayout.getGlobalContainer().variables.get(variableName);
        }
        return variableValue;
    }

    @Override
    public void handleButtonPress(int buttonID) {
        // The GDI parent must be a FevTimeMachine, or the cast throws ClassCastException.
        FevTimeMachine timeMachine = (FevTimeMachine)this.getFevGDIParent();
        timeMachine.handleButtonPress(buttonID);
    }

    public void hide(String subContainerPath) { setVisibility(subContainerPath, false);}

    @Override
    public void setVisibility(String subContainerPath, boolean show) {
        // A path with no slash names a direct child, and the empty path names both children; a
        // path like "a/b" goes to the superclass.
        int end = subContainerPath.indexOf('/');
        if (end == -1) {
            if ( iconfiedContainer.getContainerName().equals(subContainerPath) || (subContainerPath.length() == 0) ) {
                iconfiedContainer.setVisible(show);
                // After its own visibility is set, the child receives an empty path in its own
                // setVisibility call.
                iconfiedContainer.setVisibility("", show);
            }
            if ( openContainer.getContainerName().equals(subContainerPath) || (subContainerPath.length() == 0) ) {
                openContainer.setVisible(show);
                openContainer.setVisibility("", show);
            }
        }
        else {
            super.setVisibility(subContainerPath, show);
        }
        // Off-screen buffers are invalidated after either branch, so cached drawing does not show
        // the old visibility.
        invalidateAllOffScreenBuffers();
    }

    public void show(String subContainerName) { setVisibility(subContainerName, true);}


    @Override
    public ArrayList<String> getInheritedAttributes() {
        // The attribute list comes entirely from the parent layout's global container; this
        // widget's own inheritedValues are not consulted.
        return this.parentGraphicLayout.getInheritedAttributes();
    }

    @Override
    public String getInheritedValue(String attributeName) {
        // A value stored on this widget takes priority; otherwise the parent layout's global
        // container supplies it.
        String value = this.inheritedValues.get(attributeName);
        if (value == null) {
            value = this.getParentGraphicLayout().getInheritedValue(attributeName);
        }
        return value;
    }


    @Override
    public int load(ArrayList<String> lines, int currentLine) throws FevGraphicLayoutParseException {

        String line;

        // Only the first line is bounds-checked; a truncated block later raises
        // IndexOutOfBoundsException from lines.get.
        if  (currentLine >= lines.size())
            throw new FevGraphicLayoutParseException("No widget line for widget container");

        line = lines.get(currentLine++);
        String name = getSingleToken(line);

        // Check for widget line
        if (!name.equals("widget")) {
            throw new FevGraphicLayoutParseException("Did not find 'widget' line at top");
        }

        // Type 1 marks a widget container, as opposed to the global container's type 0.
        setContainerType(1);
        // The line right after the widget line is skipped without being read.
        currentLine++;

        // Check for id name
        line = lines.get(currentLine++);
        String idName = parseNameFromLine(line);
        String idValue = getValueTextFromLine(line);
        // The key "id" matches in any case, and its value becomes the name that FevGraphicLayout
        // compares against.
        if (!idName.equalsIgnoreCase("id")) {
            throw new FevGraphicLayoutParseException("Did not find widget id");
        }
        setContainerName(idValue);

        //check for new variable definition
        line = lines.get(currentLine);
        // At most one variable line is read here, and only when it starts with "$".
        if (line.startsWith("$")) {
            name = parseNameFromLine(line);
            String valueText = getValueTextFromLine(line);
            variables.put(name, valueText);
            currentLine++;
        }


        // Load the two widget views, iconified then open
        iconfiedContainer = new FevGraphicLayoutContainer(this);
        // Each child's load returns its end index, and the increment skips one line before the
        // open block; for example, if the iconified load returns 20, the open block starts at 21.
        currentLine = iconfiedContainer.load(lines, currentLine);
        addManagedClerkedSubPanel(iconfiedContainer);

        currentLine++;

        openContainer = new FevGraphicLayoutContainer(this);
        currentLine = openContainer.load(lines, currentLine);

        addManagedClerkedSubPanel(openContainer);

        line = lines.get(currentLine++);

        return currentLine;
    }


    @Override
    public void dump(int indent) {
        iconfiedContainer.dump(indent);
        openContainer.dump(indent);
    }

    public void layoutSizeAndPositions() {
        // The widget takes the full size of its GDI parent.
        FevDimension parentSize = getFevGDIParent().getSize();
        setContainerSize(parentSize);
    }

    @Override
    protected FevPoint getPositionRelativeToWidget() {
        // The widget is its own origin, so child positions are measured from (0, 0).
        return new FevPoint(0, 0);
    }

    public void setText(String containerPath, FevString text) {
        FevGraphicLayoutContainer container = getContainer(containerPath);
        // An unknown path is only logged, and no text changes.
        if (container == null) {
            Log.info("Could not find container: %s", containerPath);
        }
        else {
            getContainer(containerPath).setText(text);
        }
    }
}
