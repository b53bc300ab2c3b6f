/**
 * Renders a Canyon.PopupContainer: the first child inline, the second in a popup below it that a
 * click on the first child opens and closes. The click is seen in the capture phase, so a child
 * that handles it itself, such as a Button, still opens the popup and still gets the click.
 */
Canyon.Sync.PopupContainer = Core.extend(Echo.Render.ComponentSync, {

    $load: function() {
        Echo.Render.registerPeer("Canyon.PopupContainer", this);
    },

    _div: null,
    _triggerDiv: null,
    _popupDiv: null,

    renderAdd: function(update, parentElement) {
        this._div = document.createElement("div");
        this._div.style.cssText = "position:relative;display:inline-block;";

        this._triggerDiv = document.createElement("div");
        this._triggerDiv.style.cssText = "cursor:pointer;min-width:16px;min-height:16px;border:1px outset #c0c0c0;";
        this._div.appendChild(this._triggerDiv);

        this._popupDiv = document.createElement("div");
        this._popupDiv.style.cssText = "position:absolute;left:0px;top:100%;z-index:1000;background-color:#ffffff;" +
                "border:1px solid #808080;display:none;";
        this._div.appendChild(this._popupDiv);

        var children = this.component.children;
        if (children.length > 0) {
            Echo.Render.renderComponentAdd(update, children[0], this._triggerDiv);
        }
        if (children.length > 1) {
            Echo.Render.renderComponentAdd(update, children[1], this._popupDiv);
        }
        Core.Web.Event.add(this._triggerDiv, "click", Core.method(this, this._processClick), true);
        parentElement.appendChild(this._div);
    },

    _processClick: function(e) {
        if (!this.client || !this.client.verifyInput(this.component)) {
            return true;
        }
        this._popupDiv.style.display = this._popupDiv.style.display == "none" ? "block" : "none";
        return true;
    },

    renderDispose: function(update) {
        Core.Web.Event.removeAll(this._triggerDiv);
        this._div = this._triggerDiv = this._popupDiv = null;
    },

    renderUpdate: function(update) {
        var element = this._div;
        var containerElement = element.parentNode;
        Echo.Render.renderComponentDispose(update, update.parent);
        containerElement.removeChild(element);
        this.renderAdd(update, containerElement);
        return true;
    }
});
