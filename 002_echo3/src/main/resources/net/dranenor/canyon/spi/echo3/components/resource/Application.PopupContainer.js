/**
 * A container that shows its first child; a click on that child shows or hides its second child
 * as a popup.
 */
Canyon.PopupContainer = Core.extend(Echo.Component, {

    $load: function() {
        Echo.ComponentFactory.registerType("Canyon.PopupContainer", this);
    },

    componentType: "Canyon.PopupContainer"
});
