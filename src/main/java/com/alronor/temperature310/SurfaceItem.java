/*
 * Holds a normal resource id, a selected-state resource id and a name resource id, plus a selected
 * flag that is the only field that can change after construction.
 */
package com.alronor.temperature310;

class SurfaceItem
{
    private int resId;
    private int selectedResId;
    private int nameResId;
    private boolean selected;

    SurfaceItem(int resId, int selectedResId, int nameResId, boolean selected)
    {
        this.resId = resId;
        this.selectedResId = selectedResId;
        this.nameResId = nameResId;
        this.selected = selected;
    }

    public int getResId()
    {
        return resId;
    }

    public int getSelectedResId()
    {
        return selectedResId;
    }

    public int getNameResId()
    {
        return nameResId;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public String toString()
    {
        return "SurfaceItem{" +
                "resId=" + resId +
				", selectedResId=" + selectedResId +
                ", nameResId=" + nameResId +
                ", selected=" + selected +
                '}';
    }
}
